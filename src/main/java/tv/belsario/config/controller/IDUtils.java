package tv.belsario.config.controller;

import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import tv.belsario.utils.UtilsManager;

/**
 * This device's id and name, read from the system settings.
 */
public final class IDUtils {

    private IDUtils() {
    }

    /**
     * The device's ANDROID_ID.
     */
    public static String getMyDeviceID() {
        return Settings.Secure.getString(resolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The name the user gave the device, else its model.
     */
    public static String getMyDeviceName() {
        String name = Settings.Global.getString(resolver(), Settings.Global.DEVICE_NAME);
        return TextUtils.isEmpty(name) ? Build.MODEL : name;
    }

    private static ContentResolver resolver() {
        return UtilsManager.getContext().getContentResolver();
    }
}
