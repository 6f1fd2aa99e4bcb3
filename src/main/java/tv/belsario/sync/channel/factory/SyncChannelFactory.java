package tv.belsario.sync.channel.factory;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.cast.CastChannel;

/**
 * Creates the channel for a sync channel config.
 */
public class SyncChannelFactory {

    /**
     * The channel runs over the Cast receiver context's custom namespace named by the config's
     * channel id.
     */
    public static BaseChannel create(SyncChannelConfig config) {
        return new CastChannel(config);
    }
}
