/*
 * log builds the payload on the calling thread and posts it on a background thread. The event is
 * dropped when eventsUrl is null or the post fails. initPostConfig sets eventsUrl from the fetched
 * config, so it must run after a successful config fetch before any event is sent. Calling it
 * again re-reads the config and may set the address back to null. Attribute maps are swapped whole
 * under lock, and log takes their merge under the same lock.
 */
package tv.belsario.metrics;

import android.app.Application;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.controller.HttpRequests;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.JSONUtils;
import tv.belsario.utils.Logger;

/**
 * Posts each logged event to the backend's events address as
 * {"event": name, "realTime": bool, "attributes": {...}}, with the default and custom attributes
 * merged in (event attributes over custom over default). The address is known only after
 * initPostConfig; events logged before then are dropped.
 */
public class BelsarioMetrics implements IMetrics {

    public static final String TAG = "VZBSDK_BelsarioMetrics";

    private final Object lock = new Object();
    // Replaced, never changed in place, and only under the lock.
    private JSONObject defaultAttributes = new JSONObject();
    private JSONObject customAttributes = new JSONObject();

    /**
     * Volatile, so an address set by initPostConfig on one thread is seen by log on another; null
     * means events are dropped.
     */
    private volatile String eventsUrl;

    @Override
    public void init(boolean debugMode, Application application) {
        Logger.d(TAG, "Metrics initialized, debugMode = " + debugMode);
    }

    /**
     * Resolves the config's data.metrics.eventsPath against the backend address. Without a path,
     * events stay dropped.
     */
    @Override
    public void initPostConfig(ConfigManager configManager) {
        JSONObject data = configManager.getJson().optJSONObject("data");
        JSONObject metricsConfig = data != null ? data.optJSONObject("metrics") : null;
        // For example, data.metrics.eventsPath = /events gives the base address plus /events. A
        // missing data or metrics object yields an empty path and drops events.
        String eventsPath = metricsConfig != null ? metricsConfig.optString("eventsPath") : "";
        if (TextUtils.isEmpty(eventsPath)) {
            Logger.w(TAG, "The config has no data.metrics.eventsPath, events will be dropped");
            eventsUrl = null;
            return;
        }
        eventsUrl = configManager.getURLMode().getEventsUrl(eventsPath);
        Logger.d(TAG, "Sending events to " + eventsUrl);
    }

    @Override
    public void addDefaultAttributes(JSONObject attributes) {
        synchronized (lock) {
            defaultAttributes = JSONUtils.merge(defaultAttributes, attributes);
        }
    }

    @Override
    public void addCustomAttributes(JSONObject attributes) {
        synchronized (lock) {
            customAttributes = JSONUtils.merge(customAttributes, attributes);
        }
    }

    @Override
    public void log(String event, JSONObject attributes, boolean realTime) {
        // Read once into a local, so the null check and the background post use the same address
        // even if initPostConfig changes it meanwhile.
        final String url = eventsUrl;
        if (url == null) {
            Logger.w(TAG, "No events address yet, dropping " + event);
            return;
        }

        JSONObject merged;
        synchronized (lock) {
            // Later maps win per key: with default {a:1}, custom {a:2} and event {a:3}, the event
            // is sent with a:3.
            merged = JSONUtils.merge(JSONUtils.merge(defaultAttributes, customAttributes), attributes);
        }

        final String body;
        // Built on the caller's thread, so only the finished string crosses to the background
        // task.
        try {
            JSONObject payload = new JSONObject();
            payload.put("event", event);
            payload.put("realTime", realTime);
            payload.put("attributes", merged);
            body = payload.toString();
        } catch (JSONException e) {
            Logger.e(TAG, "Could not build the " + event + " event", e);
            return;
        }

        AsyncManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpRequests.post(url, body);
                    Logger.v(TAG, "Sent " + body);
                } catch (IOException e) {
                    Logger.w(TAG, "Could not send " + event + " to " + url + ": " + e);
                }
            }
        });
    }
}
