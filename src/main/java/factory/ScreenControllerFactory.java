/*
 * Supplies the app's screen controller: create always builds a new AtvScreenController, returns it
 * as the BaseScreenController base type and logs the chosen class name at verbose level.
 */
package factory;

import android.annotation.SuppressLint;
import android.util.Log;

import screen.atv.AtvScreenController;
import screen.base.BaseScreenController;

@SuppressLint("LongLogTag")
public class ScreenControllerFactory {

    public static final String TAG = "VZBSDK_ScreenControllerFactory";

    public static BaseScreenController create() {
        BaseScreenController controller = new AtvScreenController();
        Log.v(TAG, "Created screen controller " + AtvScreenController.class.getSimpleName());
        return controller;
    }

}
