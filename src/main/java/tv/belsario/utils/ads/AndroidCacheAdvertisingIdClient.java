package tv.belsario.utils.ads;

import android.content.Context;
import android.provider.Settings;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;
import tv.belsario.utils.UtilsManager;
import tv.belsario.utils.appstatemonitor.AppStateListener;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

/**
 * Stand-in for the advertising-id client: the ads-identifier service is not available to this
 * build and ad services are not rebuilt. It reads the platform's advertising id setting off the
 * main thread, caches it, and reads it again each time the app comes to the foreground.
 */
public class AndroidCacheAdvertisingIdClient implements AppStateListener {

    public static final String TAG = "VZBSDK_AdIdClient";
    public static final String ADVERTISING_ID_SETTING = "advertising_id";

    private static volatile AndroidCacheAdvertisingIdClient instance;

    private volatile String adId;

    public static AndroidCacheAdvertisingIdClient getInstance() {
        if (instance == null) {
            synchronized (AndroidCacheAdvertisingIdClient.class) {
                if (instance == null) {
                    instance = new AndroidCacheAdvertisingIdClient();
                }
            }
        }
        return instance;
    }

    public void fetchAndCacheAdId() {
        AsyncManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                Context context = UtilsManager.getContext();
                if (context == null) {
                    return;
                }
                adId = Settings.Secure.getString(context.getContentResolver(), ADVERTISING_ID_SETTING);
                Logger.v(TAG, "Cached advertising id " + adId);
            }
        });
    }

    public void listenForAppStateChanges() {
        AppStateMonitor.getInstance().addListener(this);
    }

    @Override
    public void onForeground() {
        fetchAndCacheAdId();
    }

    @Override
    public void onBackground() {
    }
}
