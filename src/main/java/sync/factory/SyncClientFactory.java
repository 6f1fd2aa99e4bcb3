/*
 * Builds the receiver-side sync client. For the "android_tv" type it creates an AtvSyncClient and
 * wraps it in a fixed stack of extension clients, each constructed around the client built before
 * it. createSyncClient picks the client by type, createAtvSyncClient builds the stack and logs
 * each layer from outermost inward, and withExtensions sets the nesting order. The class also
 * holds three timeout constants.
 */
package sync.factory;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import tv.belsario.utils.Logger;

import adapter.AppAdapterExtension;
import adapter.PlayerAdapterExtension;
import cast.atv.AtvSyncClient;
import base.BaseSyncReceiverClient;
import belsario.sync.bridge.SyncEventSender;
import extension.DelegatingSyncReceiverClient;
import sync.hello.HelloResponseExtension;
import app.mediasession.ProxyMediaSessionExtension;
import app.presence.PresenceExtension;
import app.sync.extension.AppLaunchDetectorExtension;
import app.sync.extension.LaunchMetricsExtension;
import app.sync.extension.VideoMetricsClient;
import video.StartVideoReceiverClient;
import video.VideoStatusMonitorExtension;

/**
 * Creates a receiver-side sync client of a given type and wraps
 * it with the appropriate extensions.
 *
 */

public class SyncClientFactory {
    public static final String TAG = "VZBSDK_SyncClientFactory";

    /**
     * Only the exact string "android_tv" yields a client; any other value returns null, and a null
     * type throws NullPointerException at equals.
     */
    public BaseSyncReceiverClient createSyncClient(@NonNull Context context, @NonNull String type) {
        BaseSyncReceiverClient client = null;
        if (type.equals("android_tv")) {
            client = createAtvSyncClient(context);
        }
        return client;
    }

    public static BaseSyncReceiverClient createAtvSyncClient(Context context) {
        BaseSyncReceiverClient client = withExtensions(context, new AtvSyncClient(context));

        Logger.v(TAG, "Created atv sync client with extensions ");

        BaseSyncReceiverClient extension = client;
        // Walks the chain from the outermost layer, following each DelegatingSyncReceiverClient's
        // delegate and stopping at the first layer that is not one. Each layer visited is logged
        // once.
        do {
            Logger.v(TAG, "Extension " + extension.getClass().getSimpleName());
            extension = extension instanceof DelegatingSyncReceiverClient ?
                    ((DelegatingSyncReceiverClient)extension).delegate : null;
        } while (extension != null);

        return client;
    }

    /**
     * Wrap client with extensions. Each extension delegates to the one
     * nested below it:
     *
     * <pre>
     * LAUNCH_METRICS
     *   APP_DETECTOR
     *     HELLO_RESPONSE
     *       APP_ADAPTER
     *         PLAYER_ADAPTER
     *           VIDEO_STATUS_MONITOR
     *             START_VIDEO
     *               MEDIA_SESSION
     *                 VIDEO_METRICS
     *                   PRESENCE
     *                     SyncEventSender
     *
     * </pre>
     *
     */
    public static BaseSyncReceiverClient withExtensions(@NonNull Context context,
                                                 @NonNull BaseSyncReceiverClient baseClient) {

        // The wrapping order decides the nesting. The first client built here sits just above
        // baseClient, and the last one is outermost and is returned, so moving a line moves that
        // extension within the chain that outer layers call through.
        BaseSyncReceiverClient client = baseClient;
        client = new SyncEventSender(context, client);
        client = new PresenceExtension(context, client);
        client = new VideoMetricsClient(context, client);
        client = new ProxyMediaSessionExtension(context, client);
        client = new StartVideoReceiverClient(context, client);
        client = new VideoStatusMonitorExtension(context, client);
        client = new PlayerAdapterExtension(context, client);
        client = new AppAdapterExtension(context, client);
        client = new HelloResponseExtension(context, client);
        client = new AppLaunchDetectorExtension(context, client);
        client = new LaunchMetricsExtension(context, client);

        return client;

    }

    /**
     * Different types of sync client
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({"android_tv"})
    public @interface SyncClientType {}

    /**
     * Timeouts in milliseconds: 5 * 60 * 1000 = 300000 (five minutes), 2 * 60 * 1000 = 120000 (two
     * minutes), and 6 * 1000 = 6000 (six seconds).
     */
    public static final int LONG_TIMEOUT_MS = 5 * 60 * 1000;
    public static final int MEDIUM_TIMEOUT_MS = 2 * 60 * 1000;
    public static final int SHORT_TIMEOUT_MS = 6 * 1000;

}
