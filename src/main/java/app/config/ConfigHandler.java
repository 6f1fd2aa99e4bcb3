/*
 * Defers the app config fetch until the network is reported as available. The constructor
 * initializes the ConfigManager without fetching, then registers networkStatusReceiver with the
 * local broadcast manager for network status intents. Each "available" broadcast requests the IPv6
 * address and, until a fetch has succeeded, calls fetchConfig. Success or failure is then
 * re-broadcast locally as a config status intent with a boolean extra. configFetched is set only
 * on success, so a failed fetch is retried on the next "available" broadcast.
 */
package app.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.constants.BroadcastActions;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SDKMode;
import tv.belsario.config.api.URLMode;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class ConfigHandler {

    public static final String LOG_TAG = "VZBSDK_ConfigHandler";

    public final Context context;
    /**
     * Set true only by a successful fetch and never reset, so after that, network broadcasts only
     * request the IPv6 address.
     */
    public boolean configFetched;


    public ConfigHandler(Context context, String key) {

        this.context = context;
        // initialize config manager without fetching app config
        ConfigManager.getInstance().initWithoutFetch(context, key, false, false, URLMode.PRODUCTION);
        // Field initializers run before the constructor body, so networkStatusReceiver is already
        // created when it is registered here.
        registerNetworkStatusReceiver(context);

    }

    /**
     * Register a network status receiver to start fetching config
     * after network is available and connected for use
     */
    public final void registerNetworkStatusReceiver(Context context) {

        Logger.v(LOG_TAG, "ConfigManager initialized and registered for network status updates");
        LocalBroadcastManager
                .getInstance(context)
                .registerReceiver(networkStatusReceiver,
                        new IntentFilter(BroadcastActions.NETWORK_STATUS_ACTION));

    }

    /**
     * Fetch config only if connectivity is available
     */
    public final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without the extra is ignored rather than read as false, which is what
            // getBoolean would return for a missing key.
            if (intent == null || intent.getExtras() == null || !intent.getExtras().containsKey(BroadcastActions.NETWORK_STATUS_EXTRA))
                return;

            boolean isNetworkAvailable = intent.getExtras().getBoolean(BroadcastActions.NETWORK_STATUS_EXTRA);
            Logger.v(LOG_TAG, "Received network status " + isNetworkAvailable + " isConfigFetched = " + configFetched);
            // A "not available" status changes nothing and starts no work.
            if (isNetworkAvailable) {
                ConfigManager.getInstance().fetchIPv6Address();
                // The flag is only set when a fetch succeeds, so a second "available" broadcast
                // that arrives before the first fetch finishes starts another fetch.
                if (!configFetched) {
                    fetchConfig();
                }
            }
        }
    };

    /**
     * Fetch the app config
     */
    public final void fetchConfig() {
        Logger.d(LOG_TAG, "Fetching config ...");

        // Fetch the app config
        ConfigManager.getInstance().fetchConfigInfo(new ICommandCallback<SDKMode>() {

            @Override
            public void onSuccess(SDKMode sdkMode) {
                Logger.d(LOG_TAG, "Successfully fetched config." + sdkMode);
                // From here on, later network broadcasts skip fetchConfig.
                configFetched = true;
                
                broadcastConfigStatus(true);
            }

            @Override
            public void onFailure(BelsarioError belsarioError) {
                Logger.d(LOG_TAG, "Failed fetching config");

                // configFetched stays false, so the next "available" broadcast tries again.
                broadcastConfigStatus(false);
            }
        });

    }



    /**
     * Broadcast config fetching status
     */
    public final void broadcastConfigStatus(boolean isConfigFetched) {
        // With a null context the status is not broadcast, and listeners for the config status
        // action receive nothing.
        if (context != null) {
            Logger.v(LOG_TAG, "broadcast config status " + isConfigFetched);

            Intent statusNotificationIntent = new Intent(BroadcastActions.CONFIG_STATUS_ACTION);
            statusNotificationIntent.putExtra(BroadcastActions.CONFIG_STATUS_EXTRA, isConfigFetched);
            LocalBroadcastManager.getInstance(context).sendBroadcast(statusNotificationIntent);
        }
    }

}
