/*
 * Screen controller subclass whose constructor ignores its context, whose initComponents does
 * nothing, and whose foreground and background hooks only defer to the base class.
 */
package app.ftv;

import android.content.Context;

import screen.base.BaseScreenController;

public class FtvController extends BaseScreenController {

    public static final String TAG = "VZBSDK_FTVController";

    public FtvController(Context ctx) {
    }

    @Override
    public void initComponents() {
    }

    @Override
    public void onForeground() {
        super.onForeground();
    }

    @Override
    public void onBackground() {
        super.onBackground();
    }
}
