/*
 * Tracks whether the device is on WiFi or LAN and republishes each change as a local broadcast
 * inside the app. The constructor initializes UtilsManager and then registers a receiver for the
 * system connectivity action. On each system broadcast the receiver asks NetworkUtils for the
 * current state and calls the connected or disconnected handler. Those handlers flip the shared
 * connected flag and broadcast NETWORK_STATUS_ACTION only when the state actually changes.
 */
package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.constants.BroadcastActions;

import tv.belsario.utils.Logger;
import tv.belsario.utils.NetworkUtils;
import tv.belsario.utils.UtilsManager;

/**
 * This class manages network status broadcasting.
 * Identifies WiFi/LAN connectivity changes and notifies the network status locally.
 */
public class NetworkManager {

    public static final String TAG = "VZBSDK_NetworkManager";
    public final Context context;
    /**
     * Starts false, so a first disconnected broadcast is dropped as a duplicate and nothing is
     * sent, while a first connected broadcast sends true.
     */
    public boolean connected;

    public NetworkManager(Context appContext) {
        context = appContext;

        // Init UtilsManager
        UtilsManager.init(appContext);

        // Runs after UtilsManager.init, so the utilities are set up before the first receiver
        // callback can query NetworkUtils.
        registerConnectivityReceiver(appContext);
    }

    public final void registerConnectivityReceiver(Context appContext) {
        Logger.v(TAG, "NetworkManager initialized and registered for connectivity updates");
        // Registers a new receiver on every call, so each call adds another listener for the same
        // connectivity action.
        appContext.registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public class ConnectivityReceiver extends BroadcastReceiver {
        public final NetworkManager owner;

        public ConnectivityReceiver() {
            // Captures the enclosing manager, whose connected flag all callbacks read and update.
            owner = NetworkManager.this;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.v(TAG, "Received Broadcast status");
            // The intent's extras are not read; the state is queried fresh, so any connectivity
            // broadcast, including one about a mobile network, is mapped to WiFi/LAN up or down.
            if (NetworkUtils.isConnectedToWiFiOrLAN()) {
                owner.onWifiOrLanConnected();
            } else {
                owner.onWifiOrLanDisconnected();
            }
        }
    }

    public final void onWifiOrLanConnected() {
        Logger.v(TAG, "initOnWiFiOrLANConnected");
        //Check the state change and ignore duplicate status notification
        if (connected) {
            Logger.v(TAG, "Ignore duplicate network callbacks");
            return;
        }
        // Example: the sequence connected, connected, disconnected yields two broadcasts, true and
        // then false, because the second connected call returns early.
        connected = true;
        broadcastNetworkStatus();
    }

    public final void onWifiOrLanDisconnected() {
        Logger.v(TAG, "uninitOnWiFiOrLANDisconnected");
        //Check the state change and ignore duplicate status notification
        if (!connected) {
            Logger.v(TAG, "Ignore duplicate network callbacks");
            return;
        }
        connected = false;
        broadcastNetworkStatus();
    }

    public final void broadcastNetworkStatus() {
        // The flag has already been updated when this runs, so with a null context the state
        // changes silently and no broadcast is sent.
        if (context != null) {
            Logger.v(TAG, "Broadcast network status " + connected);
            Intent intent = new Intent(BroadcastActions.NETWORK_STATUS_ACTION);
            intent.putExtra(BroadcastActions.NETWORK_STATUS_EXTRA, connected);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
