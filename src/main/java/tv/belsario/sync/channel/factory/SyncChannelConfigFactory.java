package tv.belsario.sync.channel.factory;

import tv.belsario.config.api.SyncChannelConfig;

/**
 * Configs of the sync channels the screen can connect to.
 */
public class SyncChannelConfigFactory {

    /**
     * Cast custom-message namespace that carries the sync messages.
     */
    public static final String CAST_NAMESPACE = "urn:x-cast:tv.belsario.sync";

    public static SyncChannelConfig createGoogleTVCastChannelConfig() {
        return new SyncChannelConfig(CAST_NAMESPACE);
    }
}
