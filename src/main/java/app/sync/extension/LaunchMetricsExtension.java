/*
 * Tracks the screen-launched and remote-connected metrics around a channel connection. connect
 * schedules a fallback task that tracks screen-launched after helloWindowMillis. A hello request
 * from a sender not yet seen may cancel that task and track screen-launched at once, when the
 * metrics singleton reports a launch with Belsario, and then tracks remote-connected for that
 * sender. senderIds removes duplicate senders until disconnect, which cancels the pending task and
 * clears the list.
 */
package app.sync.extension;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import base.BaseSyncReceiverClient;
import callback.ReceiverListener;
import extension.DelegatingSyncReceiverClient;
import metrics2.MetricsAdapter;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.SyncMessageHeader;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

/**
 * LaunchMetricsExtension tracks if the content screen launched is launched
 * when Belsario launched the app and if the sender is connected.
 */
@SuppressLint("LongLogTag")
public class LaunchMetricsExtension extends DelegatingSyncReceiverClient {

    public static final String TAG = "VZBSDK_LaunchAndConnectMetricsExtension";

    /**
     * Holds each sender id at most once, because addSender is only called after isNewSender. The
     * list is cleared only by disconnect.
     */
    public final List<String> senderIds = new ArrayList<>();

    /**
     * Null until connect runs; onReceive dereferences it, so a hello request before connect would
     * throw. Each connect replaces the handle.
     */
    public Future<?> scheduledTask;

    public LaunchMetricsExtension(@NonNull Context context, @NonNull BaseSyncReceiverClient syncReceiverClient) {
        super(context, syncReceiverClient);
    }

    @Override
    public void connect(SyncChannelConfig channelConfig, String channelAlias, boolean ignoreMetadata, @NonNull ReceiverListener receiverListener) {
        // wait for the Hello message, and if it fails, trigger the launch event anyway. This will make sure that the launch event is propagated.
        scheduledTask = AsyncManager.scheduleTask(new Runnable() {
            @Override
            public void run() {
                Logger.v(TAG, "Triggering screen launched event after screenLaunchedEventScheduleTask timeout");
                MetricsAdapter.getInstance().trackScreenLaunched();
            }
        }, AppLaunchDetectorExtension.helloWindowMillis, TimeUnit.MILLISECONDS);

        super.connect(channelConfig, channelAlias, ignoreMetadata, receiverListener);
    }

    @Override
    public void disconnect() {
        if (scheduledTask != null) {
            // cancel(false) lets a run that is already in progress finish rather than interrupting
            // it.
            scheduledTask.cancel(false);
        }
        Logger.v(TAG, "Clearing the sender ids before disconnection to the channel");
        senderIds.clear();
        super.disconnect();
    }

    @Override
    public void onReceive(SyncMessage syncMessage) {
        if (syncMessage.getClass().equals(HelloMessage.class)) {
            String type = syncMessage.getType();
            if (type.equalsIgnoreCase("req")) {
                Logger.v(TAG, "Received a hello request, a sender is connected");
                HelloMessage helloMessage = (HelloMessage) syncMessage;
                // Fire SCREEN_REMOTE_CONNECTED event for every unique sender only
                if (isNewSender(helloMessage.getHeader().senderID)) {
                    addSender(helloMessage.getHeader().senderID);

                    // Cancel execution of the scheduled task and trigger screen_launched event which should be triggered before screen_connected.
                    if (MetricsAdapter.getInstance().isLaunchedWithBelsario()) {
                        // Tracking only while the task is neither cancelled nor done keeps this
                        // branch from repeating a launch the timer has already reported.
                        if (!scheduledTask.isCancelled() && !scheduledTask.isDone()) {
                            scheduledTask.cancel(false);
                            MetricsAdapter.getInstance().trackScreenLaunched();
                        }
                    }

                    // Fire SCREEN_REMOTE_CONNECTED event
                    Logger.v(TAG, "Received a hello request, fire SCREEN_REMOTE_CONNECTED event");
                    SyncMessageHeader header = helloMessage.getHeader();
                    JSONObject remoteInfo = header != null ? header.ssInfo : new JSONObject();
                    MetricsAdapter.getInstance().trackScreenRemoteConnected(remoteInfo);
                }
            }
        }
        super.onReceive(syncMessage);
    }

    public final boolean isNewSender(String senderId) {
        // Linear scan using equals, so lookup cost grows with the number of senders seen.
        return !senderIds.contains(senderId);
    }

    public final void addSender(String senderId) {
        senderIds.add(senderId);
    }
}
