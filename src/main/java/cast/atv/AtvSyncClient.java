/*
 * Connects an Android TV Cast receiver to the sync channel. connect first installs Cast handlers
 * on the shared CastReceiverContext: an event callback wrapping the listener, and load and command
 * handlers that are given this client. createChannel then builds the channel if none exists,
 * connects it with every status forwarded to the listener, and adds this client as a receiver.
 */
package cast.atv;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.cast.tv.CastReceiverContext;
import com.google.android.gms.cast.tv.media.MediaManager;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.factory.SyncChannelFactory;
import tv.belsario.utils.BelsarioError;

import base.BaseSyncReceiverClient;
import callback.ReceiverListener;
import app.cast.CastEventCallback;
import app.cast.MediaCommandHandler;
import app.cast.MediaLoadHandler;

/**
 * Google Cast SyncReceiverClient for ATV
 */

public class AtvSyncClient extends BaseSyncReceiverClient {
    public static final String TAG = "VZBSDK_ATVSyncClient";

    /**
     * Set by registerCallbacks; it is null until then and gets a new instance on each call.
     */
    public CastEventCallback eventCallback;

    public MediaLoadHandler mediaLoadCallback;
    public MediaCommandHandler mediaCommandCallback;

    public AtvSyncClient(Context context) {
        super(context);
    }

    @Override
    public void connect(SyncChannelConfig config, String channelAlias, boolean ignoreMetadata, ReceiverListener listener) {
        Log.v(TAG, "connect");

        registerCallbacks(listener);
        createChannel(config,  listener);
    }

    /**
     * Each call builds new handler instances around this client and sets them on the media manager
     * taken from the shared CastReceiverContext.
     */
    public final void registerCallbacks(ReceiverListener listener) {
        eventCallback = new CastEventCallback(listener);
        CastReceiverContext.getInstance().registerEventCallback(eventCallback);

        mediaLoadCallback = new MediaLoadHandler(this);
        MediaManager mediaManager = CastReceiverContext.getInstance().getMediaManager();
        mediaManager.setMediaLoadCommandCallback(mediaLoadCallback);

        mediaCommandCallback = new MediaCommandHandler(this);
        mediaManager.setMediaCommandCallback(mediaCommandCallback);
    }

    public final void createChannel(SyncChannelConfig config, ReceiverListener listener) {
        // The channel inherited from the base class is built only the first time; later calls
        // reuse it but still connect it and add this receiver again.
        if (channel==null) {
            channel = SyncChannelFactory.create(config);
            Log.v(TAG, "created sync channel with id " + channel.getChannelID());
        }

        // Connect the channel and add this receiver
        channel.connect(new IChannelProvider.IChannelStatusCallback() {
            // Each status is passed unchanged to the listener given to createChannel, so a null
            // listener fails only when a status arrives.
            @Override
            public void onConnectionSuccess() {
                listener.onConnectionSuccess();
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                listener.onConnectionFailure(error);
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                listener.onDisconnection(error);
            }
        });

        // Runs on every call, not only when the channel was just created.
        channel.addReceiver(this);
    }
}
