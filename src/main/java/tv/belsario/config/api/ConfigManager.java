package tv.belsario.config.api;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import tv.belsario.config.controller.HttpRequests;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * Holds the app's config and this device's external addresses, both fetched from the backend off
 * the main thread.
 */
public class ConfigManager {

    public static final String TAG = "VZBSDK_ConfigManager";

    public static final String ERROR_NO_CONNECTION = "NO_CONNECTION";
    public static final String ERROR_HTTP_STATUS = "HTTP_STATUS";
    public static final String ERROR_BAD_CONFIG = "BAD_CONFIG";

    private static volatile ConfigManager instance;

    private Context context;
    private String appKey;
    private URLMode urlMode;

    private volatile JSONObject json = new JSONObject();
    private volatile String ipv4Address;
    private volatile String ipv6Address;

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps what later fetches need; fetches nothing.
     */
    public void initWithoutFetch(Context context, String appKey, boolean useCachedConfig,
                                 boolean verboseLogging, URLMode urlMode) {
        this.context = context;
        this.appKey = appKey;
        this.urlMode = urlMode;
        Logger.v(TAG, "Initialized for app " + appKey + " against " + urlMode.getBaseUrl());
    }

    /**
     * GETs the app's config in the background and keeps it. The callback runs on the main thread:
     * onSuccess with the mode read from the config, onFailure when there is no connection, the
     * backend answers an error status, or the body is not a JSON object.
     */
    public void fetchConfigInfo(final ICommandCallback<SDKMode> callback) {
        final String url = urlMode.getConfigUrl(appKey);
        AsyncManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                BelsarioError error;
                try {
                    JSONObject config = new JSONObject(HttpRequests.get(url));
                    final SDKMode sdkMode = SDKMode.fromConfig(config);
                    json = config;
                    Logger.d(TAG, "Fetched config, mode " + sdkMode);
                    AsyncManager.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(sdkMode);
                        }
                    });
                    return;
                } catch (HttpRequests.StatusException e) {
                    error = BelsarioError.newError(ERROR_HTTP_STATUS, e.getMessage());
                } catch (IOException e) {
                    error = BelsarioError.newError(ERROR_NO_CONNECTION, "Could not reach " + url + ": " + e);
                } catch (JSONException e) {
                    error = BelsarioError.newError(ERROR_BAD_CONFIG, "Config from " + url + " is not a JSON object: " + e.getMessage());
                }
                Logger.w(TAG, "Config fetch failed: " + error);
                final BelsarioError failure = error;
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(failure);
                    }
                });
            }
        });
    }

    /**
     * The last fetched config; an empty object before any fetch succeeded.
     */
    public JSONObject getJson() {
        return json;
    }

    /**
     * Asks the backend, in the background, for this device's address as the backend sees it, and
     * keeps it. A failure only logs and keeps the address known before.
     */
    public void fetchIPv6Address() {
        final String url = urlMode.getAddressUrl();
        AsyncManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject address = new JSONObject(HttpRequests.get(url));
                    ipv4Address = address.optString("ipv4");
                    ipv6Address = address.optString("ipv6");
                    Logger.v(TAG, "External address ipv4 = " + ipv4Address + " ipv6 = " + ipv6Address);
                } catch (IOException | JSONException e) {
                    Logger.w(TAG, "Could not fetch the external address from " + url + ": " + e);
                }
            }
        });
    }

    public String getIPv6Address() throws ConfigDBException {
        return known(ipv6Address, "IPv6");
    }

    public String getExternalIPV4Address() throws ConfigDBException {
        return known(ipv4Address, "external IPv4");
    }

    /**
     * "android_tv" when the UI mode is television, else "android".
     */
    public String getDeviceType() {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return "android_tv";
        }
        return "android";
    }

    public URLMode getURLMode() {
        return urlMode;
    }

    private static String known(String address, String name) throws ConfigDBException {
        if (TextUtils.isEmpty(address)) {
            throw new ConfigDBException("The " + name + " address is not known");
        }
        return address;
    }
}
