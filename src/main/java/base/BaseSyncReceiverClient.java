package base;

import android.content.Context;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;

import org.json.JSONObject;

import callback.ReceiverListener;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.screen.api.adapter.IAppAdapter;
import tv.belsario.screen.api.adapter.IPlayerAdapter;
import tv.belsario.screen.api.messages.AdStatus;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.messages.VideoStatus;
import tv.belsario.screen.api.messages.VideoTrackStatus;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.OllehMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.StringUtils;
import tv.belsario.utils.BelsarioError;

/*
 * BaseSyncReceiverClient represents the Sync layer on the Screen side.
 * This is the central class that facilitates the communication of messages on the Screen.
 */

public abstract class BaseSyncReceiverClient extends SyncMessageEmitter implements SyncMessageEmitter.SyncMessageReceiver {

    // Strings to log the reason of application disconnection
    public static final String REASON_CONNECTION_FAILURE = "SCREEN_APP_CONNECTION_FAILURE";
    public static final String REASON_APP_UNLAUNCHED = "SCREEN_APP_UNLAUNCHED";
    public static final String REASON_APP_DISCONNECTED = "SCREEN_APP_DISCONNECTED";
    public static final String REASON_USER_DISCONNECT = "USER_INVOKED_DISCONNECT";
    public static final String REASON_WIFI_CHANGED = "WIFI_CHANGED";
    public static final String REASON_UNKNOWN = "UNKNOWN_REASON";

    public final String tag = "VZBSDK_BaseSyncReceiverClient";

    @ConnectionStateDef
    public ConnectionState connectionState;
    // Channel, channel alias, config and context
    public BaseChannel channel;
    public String channelAlias;
    public SyncChannelConfig channelConfig;
    public Context context;

    public VideoInfo videoInfo;

    public IChannelProvider.IChannelStatusCallback channelStatusCallback;


    public Boolean connected;

    public Date lastReceivedTime;


    public BaseSyncReceiverClient(Context context) {
        this.context = context;
        this.channelAlias = "";
        this.channelConfig = null;
        this.connectionState = ConnectionState.NOT_CONNECTED;
        this.channelStatusCallback = null;
        this.lastReceivedTime = null;
    }

    /**
     * Stores the channel alias and config to connect with.
     * When the config is null, the listener is notified of a connection failure and nothing is stored.
     * @param channelConfig - The channel config to connect with.
     * @param channelAlias - The alias of the channel.
     * @param ignoreMetadata - Not used by this base implementation.
     * @param listener - Callback notified of the outcome of the connection attempt.
     */
    public void connect(SyncChannelConfig channelConfig, String channelAlias, boolean ignoreMetadata, ReceiverListener listener) {
        Logger.d(tag, String.format("Connect to channel = %s alias = %s", channelConfig, channelAlias));
        // A null config fails through the listener and returns early, leaving the previous alias
        // and config in place.
        if (channelConfig == null) {
            if (listener != null) {
                listener.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR", "Got null channel"));
            }
            return;
        }
        // This base only records the target; it sets no channel and does not change
        // connectionState or report success.
        this.channelAlias = channelAlias;
        this.channelConfig = channelConfig;
    }

    public void disconnect() {
        Logger.d(tag, "DISCONNECT called, sending Olleh message");
        // Send the Olleh message to the sender
        final OllehMessage ollehMessage = new OllehMessage();
        // The Olleh message goes out before the channel is dropped below; once channel is null,
        // send silently does nothing.
        send(ollehMessage, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean flag) {
                Logger.d(tag,
                        String.format("[%s] Successfully sent OLLEH message %s", getClass().getSimpleName(), ollehMessage));
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(tag, String.format("[%s] Failed to send OLLEH message %s", getClass().getSimpleName(), ollehMessage));
            }
        });

        // Disconnect tolerates no channel; the state is reset to NOT_CONNECTED either way, so
        // repeated calls are harmless.
        if (channel != null) {
            channel.disconnect();
            channel = null;
        }
        connectionState = ConnectionState.NOT_CONNECTED;
        logState();
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    public void setAppAdapter(IAppAdapter adapter) {
        Logger.d(tag, String.format("SET_APP_ADAPTER called %s", adapter));
    }

    public void setPlayerAdapter(VideoInfo videoInfo, IPlayerAdapter adapter) {
        Logger.d(tag, String.format("SET_PLAYER_ADAPTER called %s", adapter));
        this.videoInfo = videoInfo;
    }

    public void resetPlayerAdapter(boolean shouldClearVideo) {
        Logger.d(tag, String.format("RESET_PLAYER_ADAPTER called %s", shouldClearVideo));

        // The flag is only logged here; video info is cleared whatever its value.
        this.videoInfo = null;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    // Below listed are the Screen Sync SDK function which interface with underlying channel and with other SDK classes.

    public void send(SyncMessage message, ICommandCallback callback) {
        Logger.d(tag, String.format("SEND called %s", message));
        // Without a channel the message is dropped and the callback is never invoked, neither
        // success nor failure.
        if (channel != null) {
            channel.send(message, callback);
        }
    }

    // Used by the channel to indicate that screen has received a message
    @Override
    public void onReceive(SyncMessage message) {
        logMessage(message);
        // The receive time is stamped before emitting, so receivers reading
        // getTimeSinceLastReceived during emit already see zero or near zero.
        setLastReceivedTime(new Date());
        emit(message);
    }

    public void logMessage(SyncMessage message) {
        if (message == null) {
            Logger.d(tag, "Received a null SyncMessage");
            return;
        }
        // The class name is cut to 32 characters and padded to 32 so messages from different
        // layers line up in the log.
        String classAndCmd = String.format("%-32s %s", StringUtils.subString(getClass().getSimpleName(), 32), message);
        Logger.v(tag, String.format("[EMIT] %s", classAndCmd));
    }
    /**
     * Following are unsupported methods in Screen
     */

    // Unsupported
    public void setStatus(VideoStatus videoStatus, AdStatus adStatus, VideoTrackStatus videoTrackStatus) {
        Logger.d(tag, "SET STATUS called");
    }

    // Unsupported
    public boolean isVideoPlaying() {
        return false;
    }

    // Unsupported
    public void onAdStarted(String adInfo) {
        Logger.d(tag, "AD STARTED called - guid: " + adInfo);
    }

    // Unsupported
    public void onAdFinished() {
        Logger.d(tag, "AD FINISHED called");
    }

    // Unsupported
    public void sendEvent(@NonNull String eventName, @NonNull JSONObject eventData) {
        Logger.d(tag, "SEND EVENT called with name = " + eventName + " and data = " + eventData);
    }

    public void logState() {
        // sdk layer, channel alias, channel id, connection state
        String sdkLayer = StringUtils.subString(getClass().getSimpleName(), 32);
        String channelAliasStr = StringUtils.subString(channelAlias, 20);
        // A missing config logs an empty channel id instead of failing.
        String channelId = StringUtils.subString((channelConfig != null ? channelConfig.getChannelId() : ""), 32);
        String connectionStateStr = StringUtils.subString(getConnectionState().toString(), 16);

        // Column widths match the truncation lengths above, so every state line has the same
        // layout.
        String stateStr = String.format("%-32s %-20s %-32s %-16s", sdkLayer, channelAliasStr, channelId, connectionStateStr);
        Logger.d(tag, stateStr);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ConnectionStateDef {}

    public enum ConnectionState {
        CONNECTING,
        CONNECTED,
        NOT_CONNECTED
    }

    /**
     * Final so subclasses cannot bypass the timestamp that getTimeSinceLastReceived depends on.
     */
    public final void setLastReceivedTime(Date receiveTime) {
        lastReceivedTime = receiveTime;
    }


    public final long getTimeSinceLastReceived() {
        // Milliseconds since the last received message, or -1 when nothing has been received yet;
        // a message at 10:00:00.000 read at 10:00:02.500 gives 2500.
        return (null != lastReceivedTime) ? ((new Date()).getTime() - lastReceivedTime.getTime()) : (-1L);
    }


}
