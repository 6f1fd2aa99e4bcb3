package tv.belsario.metrics;

import android.app.Application;

import org.json.JSONObject;

import tv.belsario.config.api.ConfigManager;

/**
 * Sends the SDK's metrics events to the backend.
 */
public interface IMetrics {

    void init(boolean debugMode, Application application);

    /**
     * Called once the app's config is fetched; events can be sent from then on.
     */
    void initPostConfig(ConfigManager configManager);

    /** Attributes sent with every event; a later value replaces an earlier one of the same name. */
    void addDefaultAttributes(JSONObject attributes);

    /** Attributes from the app, sent with every event over the default ones. */
    void addCustomAttributes(JSONObject attributes);

    void log(String event, JSONObject attributes, boolean realTime);
}
