package tv.belsario.config.api;

import androidx.annotation.NonNull;

/**
 * Describes the sync channel a screen connects to. The channel id names the channel on its
 * transport; for the Cast channel it is the custom-message namespace.
 */
public class SyncChannelConfig {

    private final String channelId;

    public SyncChannelConfig(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }

    @Override
    @NonNull
    public String toString() {
        return "SyncChannelConfig [channelId=" + channelId + "]";
    }
}
