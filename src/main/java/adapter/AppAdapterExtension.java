/*
 * Decorates a sync receiver client so an app adapter hears of sender activity and of video starts.
 * connect hands the delegate a wrapping listener that calls the adapter when senders become active
 * or inactive and forwards every callback to the caller's listener. Messages the delegate emits
 * reach onReceive, which first runs the base receive step and then turns a START_VIDEO message
 * into an onStart call and a recorded sender id. The adapter field stays null until setAppAdapter
 * is called.
 */
package adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import app.sync.StartMessageWrapper;

import org.json.JSONObject;

import base.BaseSyncReceiverClient;
import callback.ReceiverListener;
import extension.DelegatingSyncReceiverClient;
import metrics2.MetricsAdapter;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.screen.api.adapter.IAppAdapter;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.sync.message.StartMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * A decorator that tracks the app adapter, forwards sender activity to it
 * and maps START_VIDEO messages to its start callback.
 */
public class AppAdapterExtension extends DelegatingSyncReceiverClient {

    public static final String TAG = "VZBSDK_AppAdapterExtension";

    // App adapter
    @VisibleForTesting
    public IAppAdapter appAdapter;

    /**
     * The superclass constructor registers this object as a receiver of the base client, which is
     * how messages arrive in onReceive.
     */
    public AppAdapterExtension(@NonNull Context context, @NonNull BaseSyncReceiverClient base) {
        super(context, base);
    }

    @Override
    public void connect(SyncChannelConfig channelConfig, String channelAlias, boolean ignoreMetadata, ReceiverListener receiverListener) {
        // The delegate gets a wrapper rather than the caller's listener, so the adapter can hear
        // of sender changes; the caller's listener must be non-null, since every callback reaches
        // it without a check.
        super.connect(channelConfig, channelAlias, ignoreMetadata, new ReceiverListener() {
            @Override
            public void onConnectionSuccess() {
                receiverListener.onConnectionSuccess();
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                receiverListener.onConnectionFailure(error);
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                receiverListener.onDisconnection(error);
            }

            @Override
            public void onEventReceived(JSONObject eventData) {
                receiverListener.onEventReceived(eventData);
            }

            @Override
            public void onSendersActive() {
                Logger.v(TAG, "Calling onSendersActive on AppAdapter");
                // Without an app adapter only the caller's listener hears of it.
                if (appAdapter != null) {
                    appAdapter.onSendersActive();
                }
                // The adapter is called before the caller's listener, here and when senders go
                // inactive.
                receiverListener.onSendersActive();
            }

            @Override
            public void onDataReceived(JSONObject data) {
                receiverListener.onDataReceived(data);
            }

            @Override
            public void onSendersInactive() {
                Logger.v(TAG, "Calling onSendersInactive on AppAdapter");
                if (appAdapter != null) {
                    appAdapter.onSendersInactive();
                }
                receiverListener.onSendersInactive();
            }
        });
    }

    @Override
    public void setAppAdapter(IAppAdapter appAdapter) {
        Logger.d(TAG, String.format("SET_APP_ADAPTER called with adapter = %s", appAdapter));
        // Stored before being passed down so this layer keeps its own reference; passing null
        // clears it, and later callbacks then skip the adapter.
        this.appAdapter = appAdapter;
        super.setAppAdapter(appAdapter);
    }

    @Override
    public void onReceive(SyncMessage message) {
        // The base step runs first: it logs, stamps the receive time and emits the message to this
        // layer's own receivers before the start is handled.
        super.onReceive(message);

        // Classes are compared exactly, so a subclass of StartMessage is not handled here.
        if (message.getClass().equals(StartMessage.class)) {
            StartMessage startMessage = (StartMessage) message;
            handleStartMessage(startMessage);
            Logger.v(TAG, "Received START_VIDEO message " + new StartMessageWrapper(startMessage));
        }
    }

    /*
     *
     * Handler functions that map sync messages to app adapter callbacks.
     *
     */
    public final void handleStartMessage(StartMessage startMessage) {
        StartMessageWrapper startMessageWrapper = new StartMessageWrapper(startMessage);
        VideoInfo videoInfo = startMessageWrapper.toVideoInfo();
        long startTime = startMessageWrapper.getStartTime();
        // Without an adapter the start is dropped, but the sender id below is still recorded from
        // the video's GUID.
        if (appAdapter != null) {
            appAdapter.onStart(videoInfo, startTime);
        }
        // Session tracker: Store sender Id for the session
        MetricsAdapter.getInstance().setSenderId(videoInfo.getGUID());

    }
}
