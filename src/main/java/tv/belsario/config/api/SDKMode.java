package tv.belsario.config.api;

import org.json.JSONObject;

/**
 * Whether the app's config turns the SDK on, read from the fetched config's data object.
 */
public enum SDKMode {
    ENABLED,
    DISABLED;

    /**
     * Reads data.sdkMode when it names a mode, else data.isActive; a config without data is
     * DISABLED.
     */
    public static SDKMode fromConfig(JSONObject config) {
        JSONObject data = config.optJSONObject("data");
        if (data == null) {
            return DISABLED;
        }
        String mode = data.optString("sdkMode");
        for (SDKMode sdkMode : values()) {
            if (sdkMode.name().equals(mode)) {
                return sdkMode;
            }
        }
        return data.optBoolean("isActive") ? ENABLED : DISABLED;
    }
}
