/*
 * Wraps one JSONObject that callers fill through put with enum keys. Every attribute name is
 * therefore the exact name of a Key constant. getProperties returns that same object, not a copy,
 * so later puts show up in anything already holding it.
 */
package tv.belsario.metrics;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Logger;

/**
 * The attributes of one event, keyed by {@link Key} names.
 */
public class MetricsProperties {

    public static final String TAG = "VZBSDK_MetricsProperties";

    /**
     * Attribute names; each is sent as its enum name.
     */
    public enum Key {
        /**
         * Sent as distinct_id in lowercase, because name() returns the constant exactly as
         * declared.
         */
        distinct_id,

        SCREEN_SDK_VERSION,
        SCREEN_OS_VERSION,
        SCREEN_SDK_ID,
        SCREEN_APP_SESSION_ID,
        SCREEN_DEVICE_ID,
        SCREEN_DEVICE_TYPE,
        SCREEN_FRIENDLY_NAME,
        SCREEN_MAC_ADDRESS,
        SCREEN_SERIAL_NUMBER,
        SCREEN_IDFV,
        SCREEN_INIT_TRIGGER_APP_STATE,
        SCREEN_INIT_TRIGGER_TIMESTAMP,
        SCREEN_INIT_EXECUTION_APP_STATE,
        SCREEN_INIT_EXECUTION_TIMESTAMP,
        SCREEN_INIT_DUPLICATE_INIT_COUNT,
        SCREEN_LAUNCHED_WITH_BELSARIO,
        SCREEN_VZB_LAUNCH_PARAM,
        SCREEN_INTERNAL_IP,

        WIFI_CONNECTED,
        WIFI_SSID,
        WIFI_BSSID,
        INTERNAL_IP_ADDRESS,
        EXTERNAL_IP_ADDRESS,
        IPV6_ADDRESS,

        CONNECTED_REMOTE,
        REMOTE_FRIENDLY_NAME,
        REMOTE_DEVICE_ID,
        REMOTE_DEVICE_TYPE,
        REMOTE_NETWORK_SESSION_ID,

        USER_ID,
        USER_LOGIN,
        USER_FULLNAME,

        VIDEO_ID,
        VIDEO_TITLE,
        VIDEO_DURATION_MS,
        VIDEO_POSITION_MS,
        VIDEO_POSITION_MIN,
        VIDEO_ELAPSED_TIME_MS,
        VIDEO_ELAPSED_TIME_MIN,
        IS_VIDEO_LAUNCHED_FROM_PHONE,
        IS_LIVE,

        AD_ID,
        AD_DURATION
    }

    private final JSONObject properties = new JSONObject();

    /**
     * Sets one attribute; a null value removes it.
     */
    public void put(Key key, Object value) {
        try {
            // JSONObject.put removes the key when the value is null. It throws JSONException for a
            // non-finite number such as NaN; that error is logged and the previous value stays.
            properties.put(key.name(), value);
        } catch (JSONException e) {
            Logger.e(TAG, "Could not set " + key + " to " + value, e);
        }
    }

    public JSONObject getProperties() {
        return properties;
    }
}
