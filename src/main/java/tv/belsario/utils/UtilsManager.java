/*
 * Holds the context the utilities read; it stays null until init.
 */
package tv.belsario.utils;

import android.content.Context;

/**
 * Keeps the application context for the SDK's utilities.
 */
public final class UtilsManager {

    private static volatile Context context;

    private UtilsManager() {
    }

    public static void init(Context appContext) {
        // Prefers the application context, so an Activity passed in is not the one stored.
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
    }

    public static Context getContext() {
        return context;
    }
}
