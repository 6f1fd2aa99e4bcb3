package tv.belsario.sync.channel.base;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.ICommandCallback;

/**
 * A sync channel: carries sync messages between the screen and its senders. Messages received
 * from senders are emitted to the channel's receivers.
 */
public abstract class BaseChannel extends SyncMessageEmitter {

    public final SyncChannelConfig config;

    protected BaseChannel(SyncChannelConfig config) {
        this.config = config;
    }

    public String getChannelID() {
        return config.getChannelId();
    }

    /**
     * Starts listening for sender messages and reports the outcome to the callback, which also
     * hears of the later disconnection.
     */
    public abstract void connect(IChannelProvider.IChannelStatusCallback callback);

    /**
     * Stops listening for sender messages.
     */
    public abstract void disconnect();

    /**
     * Sends the message to the senders.
     *
     * @param callback answered with true once sent, or with the failure; may be null
     */
    public abstract void send(SyncMessage message, ICommandCallback<Boolean> callback);
}
