package extension;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import org.json.JSONObject;

import base.BaseSyncReceiverClient;
import callback.ReceiverListener;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.screen.api.adapter.IAppAdapter;
import tv.belsario.screen.api.adapter.IPlayerAdapter;
import tv.belsario.screen.api.messages.AdStatus;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.messages.VideoStatus;
import tv.belsario.screen.api.messages.VideoTrackStatus;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * A basic implementation of a {@link BaseSyncReceiverClient} which defers to the delegate for its functionality.
 *
 * This class can be subclassed to create a {@link BaseSyncReceiverClient} which takes action on the
 * function or lower layers can choose to ignore the function. Use this class as a base class when
 * you want to write a decorator to an existing {@link BaseSyncReceiverClient}.
 */
public class DelegatingSyncReceiverClient extends BaseSyncReceiverClient {

    /**
     * The {@link BaseSyncReceiverClient} to which this client defers to perform the desired functionality.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public @NonNull BaseSyncReceiverClient delegate;

    /**
     * Constructs a new {@link DelegatingSyncReceiverClient} with the given delegate.
     * @param context The context to use.
     * @param delegate The delegate to defer to. Must not be {@code null}.
     */
    public DelegatingSyncReceiverClient(@NonNull Context context, @NonNull BaseSyncReceiverClient delegate) {
        // The base constructor sets this wrapper's own state; its channel, alias and config are
        // never used since calls go to the delegate.
        super(context);
        this.delegate = delegate;
        // Registers as a receiver of the delegate, so messages emitted by the inner client flow to
        // this layer's onReceive and outward.
        this.delegate.addReceiver(this);
        // onInit runs last, after the delegate is set and registered, so overrides may use the
        // delegate; subclass field initializers have not run yet at this point.
        this.onInit();
    }

    /**
     * Returns the {@link BaseSyncReceiverClient} with which the sync session was initally configured.
     * This is most useful when chaining a number of delegating clients so you can easily
     * get your hands on the originally configured client.
     * @return The originally configured base client.
     */
    public BaseSyncReceiverClient getInnermostClient() {
        // Recurses through nested delegating clients until it reaches one that is not a decorator.
        if (delegate instanceof DelegatingSyncReceiverClient) {
            return ((DelegatingSyncReceiverClient) delegate).getInnermostClient();
        }
        return delegate;
    }

    /*
     * Called at the end of the constructor, once the delegate is set,
     * so that subclasses can initialize themselves.
     */
    public void onInit() {

    }

    @Override
    public void connect(SyncChannelConfig channelConfig, String channelAlias, boolean ignoreMetadata, @NonNull ReceiverListener listener) {
        delegate.connect(channelConfig, channelAlias, ignoreMetadata, listener);
    }

    /**
     * Defers to {@link BaseSyncReceiverClient#disconnect()} on the delegate.
     */
    @Override
    public void disconnect() {
        delegate.disconnect();
    }

    /**
     * Defers to {@link BaseSyncReceiverClient#getConnectionState()} on the delegate.
     */
    @Override
    public ConnectionState getConnectionState() {
        return delegate.getConnectionState();
    }

    @Override
    public void setAppAdapter(IAppAdapter adapter) {
        Logger.d(tag, String.format("SET_APP_ADAPTER called %s", adapter));
        delegate.setAppAdapter(adapter);
    }

    @Override
    public void setPlayerAdapter(VideoInfo videoInfo, IPlayerAdapter adapter) {
        Logger.d(tag, String.format("SET_PLAYER_ADAPTER called %s", adapter));
        delegate.setPlayerAdapter(videoInfo, adapter);
    }

    @Override
    public void resetPlayerAdapter(boolean shouldClearVideo) {
        Logger.d(tag, String.format("RESET_PLAYER_ADAPTER called %s", shouldClearVideo));
        delegate.resetPlayerAdapter(shouldClearVideo);
    }

    @Override
    public VideoInfo getVideoInfo() {
        return delegate.getVideoInfo();
    }

    @Override
    public void send(SyncMessage message, ICommandCallback callback) {
        delegate.send(message, callback);
    }

    /**
     * Hook for subclasses to filter messages; returning false stops the message here, so outer
     * layers and this layer's handlers never see it.
     */
    public boolean shouldReceive(SyncMessage message) {
        return true;
    }

    // Used by the channel to indicate that screen has received a message
    @Override
    public void onReceive(SyncMessage message) {
        if (shouldReceive(message)) {
            // Calls the base onReceive, which logs, stamps this layer's receive time and emits to
            // this layer's own receivers.
            super.onReceive(message);
        }
    }

    /**
     * Defers to {@link BaseSyncReceiverClient#setStatus(VideoStatus, AdStatus, VideoTrackStatus)} on the delegate.
     */

    @Override
    public void setStatus(VideoStatus videoStatus, AdStatus adStatus, VideoTrackStatus videoTrackStatus) {
        delegate.setStatus(videoStatus, adStatus, videoTrackStatus);
    }



    /**
     * Defers to {@link BaseSyncReceiverClient#isVideoPlaying()} on the delegate
     */

    @Override
    public boolean isVideoPlaying() {
        return delegate.isVideoPlaying();
    }

    /**
     * Defers to {@link BaseSyncReceiverClient#onAdStarted(String)} on the delegate
     */

    @Override
    public void onAdStarted(String adInfo) {
        // The delegate is called before logging, unlike setAppAdapter and setPlayerAdapter, which
        // log first.
        delegate.onAdStarted(adInfo);
        Logger.d(tag, "AD STARTED called - guid: " + adInfo);
    }

    /**
     * Defers to {@link BaseSyncReceiverClient#onAdFinished()} on the delegate
     */

    @Override
    public void onAdFinished() {
        delegate.onAdFinished();
        Logger.d(tag, "AD FINISHED called");
    }

    /**
     * Defers to {@link BaseSyncReceiverClient#sendEvent(String, JSONObject)} on the delegate
     */
    @Override
    public void sendEvent(@NonNull String eventName, @NonNull JSONObject eventData) {
        delegate.sendEvent(eventName, eventData);
    }

    /**
     * Log the session chain for debugging purposes.
     */
    public void logClientChain() {
        Logger.v(tag, String.format("[Sync Extension] %s", getClass().getSimpleName()));
        if (delegate instanceof DelegatingSyncReceiverClient) {
            ((DelegatingSyncReceiverClient) delegate).logClientChain();
        } else {
            Logger.v(tag, String.format("[Sync Base] %s", delegate.getClass().getSimpleName()));
        }
    }
}
