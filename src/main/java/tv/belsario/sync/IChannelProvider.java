package tv.belsario.sync;

import tv.belsario.utils.BelsarioError;

/**
 * Provider side of a sync channel: the callbacks through which a channel reports its connection
 * state to the client that connected it.
 */
public interface IChannelProvider {

    /**
     * Connection state of a channel, reported to the callback given to
     * {@link tv.belsario.sync.channel.base.BaseChannel#connect(IChannelStatusCallback)}.
     */
    interface IChannelStatusCallback {
        void onConnectionSuccess();

        void onConnectionFailure(BelsarioError error);

        void onDisconnection(BelsarioError error);
    }
}
