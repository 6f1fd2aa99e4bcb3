/*
 * Android TV screen controller that ties the Cast receiver lifecycle to the sync connection.
 * initComponents sets up the CastReceiverContext singleton and creates the sync client before the
 * base class uses it. Going to the foreground starts the receiver and connects to a Google TV Cast
 * sync channel; going to the background stops the receiver and disconnects. The connection
 * listener only logs each callback.
 */
package screen.atv;

import android.util.Log;

import com.google.android.gms.cast.tv.CastReceiverContext;

import org.json.JSONObject;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.BelsarioError;

import callback.ReceiverListener;
import screen.base.BaseScreenController;
import sync.factory.SyncClientFactory;

public class AtvScreenController extends BaseScreenController {

    public static final String TAG = "VZBSDK_ATVController";

    public AtvScreenController() {

    }

    @Override
    public void initComponents() {

        // initialize the context singleton
        CastReceiverContext.initInstance(application);

        // create a new instance of the syncclient
        Log.v(TAG, "Creating SyncClient");
        // This must run before super.initComponents, which hands the app adapter to syncClient and
        // skips that step while syncClient is null.
        syncClient = new SyncClientFactory().createSyncClient(application, "android_tv");

        super.initComponents();
    }

    @Override
    public void onForeground() {
        super.onForeground();

        // start the receiver context
        Log.v(TAG, "onForeground - Starting CastReceiverContext and connecting to sync");
        // onForeground reaches this through the AppStateMonitor listener that initComponents
        // registers, so initInstance has already run and getInstance has a context to return.
        CastReceiverContext.getInstance().start();

        // connect to sync
        SyncChannelConfig syncChannelConfig = SyncChannelConfigFactory.createGoogleTVCastChannelConfig();
        syncClient.connect(syncChannelConfig, "", false, new ReceiverListener() {
            @Override
            public void onConnectionSuccess() {
                Log.v(TAG,"onConnectionSuccess");
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                Log.v(TAG,"onConnectionFailure");
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                Log.v(TAG,"onDisconnection");
            }

            @Override
            public void onEventReceived(JSONObject event) {
                Log.v(TAG,"onSenderConnected");
            }

            @Override
            public void onSendersActive() {
                Log.v(TAG,"onSendersActive");
            }

            @Override
            public void onDataReceived(JSONObject data) {
                Log.v(TAG,"onSenderDisconnected");
            }

            @Override
            public void onSendersInactive() {
                Log.v(TAG,"onSendersInactive");
            }
        });
    }

    @Override
    public void onBackground() {
        super.onBackground();

        // stop the receiver context
        Log.v(TAG, "onBackground - Stopping CastReceiverContext");
        CastReceiverContext.getInstance().stop();
        // The receiver is stopped before the sync client disconnects, and the null check skips the
        // disconnect when no client exists.
        if (syncClient != null) syncClient.disconnect();
    }
}
