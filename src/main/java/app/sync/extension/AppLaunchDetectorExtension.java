/*
 * Records when connect is called. On the first hello request that follows, it tells the metrics
 * singleton whether that hello arrived within helloWindowMillis. A nonzero launchTimeMillis
 * doubles as an armed flag: it is cleared after the first hello request and on disconnect, and
 * disconnect also resets the launched flag to false. Every message is still passed on to the
 * wrapped client.
 */
package app.sync.extension;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;

import base.BaseSyncReceiverClient;
import callback.ReceiverListener;
import extension.DelegatingSyncReceiverClient;
import metrics2.MetricsAdapter;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Logger;

@SuppressLint("LongLogTag")
public class AppLaunchDetectorExtension extends DelegatingSyncReceiverClient {

    public static final String TAG = "VZBSDK_AppLaunchedByBelsarioDetectorExtension";

    /**
     * Static and mutable, so it is shared by all instances; LaunchMetricsExtension also uses it as
     * its fallback delay.
     */
    public static long helloWindowMillis = 3 * 1000;

    public long launchTimeMillis;

    public AppLaunchDetectorExtension(@NonNull Context context, @NonNull BaseSyncReceiverClient syncReceiverClient) {
        super(context, syncReceiverClient);
    }

    @Override
    public void connect(SyncChannelConfig channelConfig, String channelAlias, boolean ignoreMetadata,
                        @NonNull ReceiverListener receiverListener) {
        // Set before delegating, so timing starts at the connect call.
        launchTimeMillis = System.currentTimeMillis();
        super.connect(channelConfig, channelAlias, ignoreMetadata, receiverListener);
    }

    @Override
    public void disconnect() {
        launchTimeMillis = 0;
        MetricsAdapter.getInstance().setLaunchedWithBelsario(false);
        super.disconnect();
    }

    @Override
    public void onReceive(SyncMessage syncMessage) {
        // Track if app was launched because of belsario
        if (0 != launchTimeMillis) {
            // Exact class comparison: subclasses of HelloMessage do not count.
            if (syncMessage.getClass().equals(HelloMessage.class)) {
                String messageType = syncMessage.getType();
                if (messageType.equalsIgnoreCase("req")) {
                    Logger.v(TAG, "Received a hello request, a sender is connected");
                    // hello message received, that means its launched with belsario.
                    // Also ensure that the hello is launched within 3 seconds of app launch.
                    boolean appLaunchedForBelsario = (System.currentTimeMillis() - launchTimeMillis) < helloWindowMillis;
                    MetricsAdapter.getInstance().setLaunchedWithBelsario(appLaunchedForBelsario);
                    // Disarms detection, so only the first hello request after connect decides the
                    // flag.
                    launchTimeMillis = 0;
                }
            }
        }
        // Delegation comes after the check, so the launched flag is already set when downstream
        // code handles this same message.
        super.onReceive(syncMessage);
    }
}
