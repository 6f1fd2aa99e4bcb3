package tv.belsario.config.api;

import org.json.JSONObject;

/**
 * Whether the app's config turns the SDK on, read from the fetched config's data object.
 */
public enum SDKMode {
    ENABLED,
    DISABLED;

    /**
     * Reads data.isActive; a config without data is DISABLED.
     */
    public static SDKMode fromConfig(JSONObject config) {
        JSONObject data = config.optJSONObject("data");
        return data != null && data.optBoolean("isActive") ? ENABLED : DISABLED;
    }
}
