/*
 * Connects a sync channel to the Cast receiver context. connect registers this object as the
 * message listener for the namespace named by the channel id. send turns a sync message into JSON
 * text and sends it to every connected sender, while each incoming text is parsed and emitted to
 * the receivers. The connected flag and the status callback are shared by these paths: send fails
 * until connect has succeeded, and disconnect reports the drop only after a successful connect.
 */
package tv.belsario.sync.channel.cast;

import com.google.android.gms.cast.tv.CastReceiverContext;

import org.json.JSONException;

import base.BaseSyncReceiverClient;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * Sync channel over the Cast receiver context's custom-message namespace, which is the channel id
 * of the config. Each message is one JSON string; see {@link SyncMessage#toJSON()}.
 */
public class CastChannel extends BaseChannel implements CastReceiverContext.MessageReceivedListener {

    public static final String TAG = "VZBSDK_CastChannel";

    /**
     * Volatile, so a write made by connect or disconnect on one thread is seen by send and
     * disconnect running on another.
     */
    private volatile boolean connected;
    private volatile IChannelProvider.IChannelStatusCallback statusCallback;

    public CastChannel(SyncChannelConfig config) {
        super(config);
    }

    @Override
    public void connect(IChannelProvider.IChannelStatusCallback callback) {
        // The context is a process-wide instance; without it there is nothing to listen on, so the
        // callback gets a failure and no state changes. The callback is called here without a null
        // check, so it must be given.
        CastReceiverContext castContext = CastReceiverContext.getInstance();
        if (castContext == null) {
            Logger.e(TAG, "Cannot connect channel " + getChannelID() + ": no CastReceiverContext");
            callback.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR", "CastReceiverContext is not initialized"));
            return;
        }
        // The callback is stored before the listener is registered and the flag is set, so a later
        // disconnect can report through it.
        statusCallback = callback;
        castContext.setMessageReceivedListener(getChannelID(), this);
        connected = true;
        Logger.d(TAG, "Connected channel " + getChannelID());
        callback.onConnectionSuccess();
    }

    @Override
    public void disconnect() {
        CastReceiverContext castContext = CastReceiverContext.getInstance();
        if (castContext != null) {
            castContext.removeMessageReceivedListener(getChannelID());
        }
        // Both values are taken before they are cleared, so the disconnection is reported once per
        // connect: a repeated disconnect finds the flag false and reports nothing.
        boolean wasConnected = connected;
        IChannelProvider.IChannelStatusCallback callback = statusCallback;
        connected = false;
        statusCallback = null;
        Logger.d(TAG, "Disconnected channel " + getChannelID());
        if (wasConnected && callback != null) {
            callback.onDisconnection(BelsarioError.newError(BaseSyncReceiverClient.REASON_USER_DISCONNECT, "Sync channel disconnected"));
        }
    }

    @Override
    public void send(SyncMessage message, ICommandCallback<Boolean> callback) {
        CastReceiverContext castContext = CastReceiverContext.getInstance();
        // Checks both the flag and the context, so sending on a channel that was never connected
        // or is already disconnected fails through the callback, which may be null here.
        if (!connected || castContext == null) {
            Logger.w(TAG, "Not sending " + message + ": channel " + getChannelID() + " is not connected");
            if (callback != null) {
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Sync channel is not connected"));
            }
            return;
        }

        String text;
        try {
            // A serialisation failure goes to the callback, and nothing is sent.
            text = message.toJSON().toString();
        } catch (JSONException e) {
            Logger.e(TAG, "Cannot write " + message, e);
            if (callback != null) {
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Cannot write message: " + e.getMessage()));
            }
            return;
        }

        // A null sender id sends to every connected sender.
        try {
            // Runtime exceptions from the Cast call are caught, so a failed send reaches the
            // callback instead of propagating to the caller.
            castContext.sendMessage(getChannelID(), null, text);
        } catch (RuntimeException e) {
            Logger.e(TAG, "Cannot send " + message, e);
            if (callback != null) {
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Send failed: " + e.getMessage()));
            }
            return;
        }
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    /**
     * A sender's message: parsed into its sync message class, stamped with the sender's id and
     * emitted to the receivers. A message that does not parse is logged and dropped.
     */
    @Override
    public void onMessageReceived(String namespace, String senderId, String message) {
        SyncMessage syncMessage;
        try {
            // An unknown message name also throws JSONException in fromJSON, so such messages are
            // dropped the same way.
            syncMessage = SyncMessage.fromJSON(message);
        } catch (JSONException e) {
            Logger.w(TAG, "Dropping message from " + senderId + " that does not parse (" + e.getMessage() + "): " + message);
            return;
        }
        // The sender id reported by Cast replaces any senderID the message's own header carried,
        // so receivers see the Cast id whatever the JSON said.
        syncMessage.getHeader().senderID = senderId;
        emit(syncMessage);
    }
}
