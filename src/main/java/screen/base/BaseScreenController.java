/*
 * Base lifecycle for a screen controller that is set up in two phases. init stores the application
 * and app adapter, starts config loading, registers a local receiver for config-status broadcasts,
 * starts advertising-id tracking and creates the network manager. When a broadcast reports success
 * and the config JSON's data object has isActive true, the receiver calls initComponents. That
 * hands the app adapter to the sync client, notifies metrics, subscribes to foreground and
 * background changes and marks the controller initialized. While syncClient is null, the
 * sync-forwarding methods do nothing.
 */
package screen.base;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.screen.api.adapter.IAppAdapter;
import tv.belsario.screen.api.adapter.IPlayerAdapter;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.utils.Logger;
import tv.belsario.utils.ads.AndroidCacheAdvertisingIdClient;
import tv.belsario.utils.appstatemonitor.AppStateListener;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

import app.config.ConfigHandler;
import app.constants.BroadcastActions;
import app.network.NetworkManager;
import base.BaseSyncReceiverClient;
import metrics2.MetricsAdapter;

public abstract class BaseScreenController implements AppStateListener {

    public static final String TAG = "VZBSDK_BaseScreenContr";

    public IAppAdapter appAdapter;
    /**
     * Left null here; AtvScreenController assigns it in its initComponents before calling super.
     */
    public BaseSyncReceiverClient syncClient;
    public Application application;
    /**
     * Set to true only at the end of initComponents and never reset in this class.
     */
    public boolean initialized;

    public BaseScreenController() {
        // left intentionally blank
    }

    public void init(@NonNull Application application, @NonNull String appKey, @NonNull IAppAdapter appAdapter) {
        this.application = application;
        this.appAdapter = appAdapter;
        new ConfigHandler(application, appKey);
        // The receiver is registered during init so that a later config-status broadcast reaches
        // it; in this class initComponents runs only from that receiver.
        registerConfigReceiver(application);
        startAdIdTracking();
        new NetworkManager(application);
    }

    /**
     * configReceiver calls this each time an active config arrives, so it can run more than once.
     */
    public void initComponents() {
        setAppAdapter(appAdapter);
        MetricsAdapter.getInstance().onPostConfig();
        // Because the listener is registered here, onForeground and onBackground callbacks start
        // only after components are set up.
        AppStateMonitor.getInstance().addListener(this);
        this.initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void onForeground() {
        Log.i(TAG, "onForeground " + this.getClass().getSimpleName());
    }

    public void onBackground() {
        Log.i(TAG, "onBackground " + this.getClass().getSimpleName());
    }

    public void setAppAdapter(IAppAdapter appAdapter) {
        if (syncClient != null) syncClient.setAppAdapter(appAdapter);
    }

    public void pushVideoInfo(VideoInfo videoInfo, IPlayerAdapter playerAdapter) {
        if (syncClient != null) syncClient.setPlayerAdapter(videoInfo, playerAdapter);
    }

    public void resetPlayerAdapter(boolean shouldClearVideo) {
        if (syncClient != null) syncClient.resetPlayerAdapter(shouldClearVideo);
    }

    /**
     * The event is logged even when no sync client exists, but it is forwarded only when one does.
     */
    public void sendEvent(@NonNull String eventType, @NonNull JSONObject eventData) {
        Logger.d(TAG, "send event = " + eventType + " with data = " + eventData + " - sync client = " + syncClient);
        if (syncClient != null) syncClient.sendEvent(eventType, eventData);
    }

    @VisibleForTesting
    public IAppAdapter getAppAdapter() {
        return this.appAdapter;
    }

    // Config Callback //

    public final BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without the status extra are ignored. With status true, the config JSON must
            // hold a data object whose isActive is true; for example {"data":{"isActive":false}}
            // logs "Screen disabled" and leaves initComponents uncalled.
            if (intent != null && intent.getExtras() != null &&
                    intent.getExtras().containsKey(BroadcastActions.CONFIG_STATUS_EXTRA)) {

                boolean status = intent.getExtras().getBoolean(BroadcastActions.CONFIG_STATUS_EXTRA);
                Logger.v(TAG, "Received config status " + status + " with json " + ConfigManager.getInstance().getJson());

                // A JSONException, such as data not being an object or isActive not being a
                // boolean, is logged and swallowed, which leaves the controller uninitialized.
                try {
                    if (status) {
                        if (ConfigManager.getInstance().getJson().has("data")) {
                            JSONObject data = ConfigManager.getInstance().getJson().getJSONObject("data");

                            if (data.has("isActive") && data.getBoolean("isActive")) {
                                Logger.v(TAG, "Screen is enabled, initializing components");
                                // The qualified call reaches the outer controller, so a subclass
                                // override such as AtvScreenController's runs.
                                BaseScreenController.this.initComponents();
                            } else {
                                Logger.i(TAG, "Screen disabled");
                            }
                        } else {
                            Logger.i(TAG, "Config data not available");
                        }
                    } else {
                        Logger.i(TAG, "Config fetch failed");
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, "JSONException occurred while reading config", e);
                }
            }
        }
    };

    @VisibleForTesting
    public BroadcastReceiver getConfigReceiver() {
        return this.configReceiver;
    }

    // HELPERS
    public final void startAdIdTracking() {

        AndroidCacheAdvertisingIdClient advertisingIdClient = AndroidCacheAdvertisingIdClient.getInstance();

        advertisingIdClient.fetchAndCacheAdId();

        advertisingIdClient.listenForAppStateChanges();
    }

    public final void registerConfigReceiver(Context context) {
        Logger.v(TAG, "Register for config status updates");
        IntentFilter intentFilter = new IntentFilter(BroadcastActions.CONFIG_STATUS_ACTION);
        // The app-local LocalBroadcastManager is used, so only broadcasts sent within this process
        // reach configReceiver, and this class never unregisters it.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(configReceiver, intentFilter);
    }
}
