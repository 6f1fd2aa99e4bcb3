/*
 * Maps Cast media commands from senders (play, pause, seek, stop and text-track selection) onto
 * sync messages. The messages are built by factories from the client's current video info and
 * passed to client.onReceive. A command is dropped when there is no client or no video info, but
 * the returned Task still completes with a null result, so the sender sees success either way.
 * Track selection runs inside Tasks.call and, for every track type, also updates the active tracks
 * in the Cast media status. Text-track style changes are only logged.
 */
package app.cast;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.RequestData;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.cast.tv.CastReceiverContext;
import com.google.android.gms.cast.tv.media.MediaCommandCallback;
import com.google.android.gms.cast.tv.media.SeekRequestData;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import base.BaseSyncReceiverClient;

import message.builder.ClosedCaptionsFactory;
import message.builder.PauseFactory;
import message.builder.PlayFactory;
import message.builder.SeekFactory;
import message.builder.StopFactory;

import java.util.List;
import java.util.concurrent.Callable;

import tv.belsario.screen.api.BelsarioStatusCodes;
import tv.belsario.sync.message.ClosedCaptionsMessage;
import tv.belsario.sync.message.PauseMessage;
import tv.belsario.sync.message.PlayMessage;
import tv.belsario.sync.message.SeekMessage;
import tv.belsario.sync.message.StopMessage;

@SuppressLint("LongLogTag")
public class MediaCommandHandler extends MediaCommandCallback {
    public static final String LOG_TAG = "VZBSDK_ATVMediaCommandCallback";

    /**
     * May be null, and every command handler guards against that before building a message.
     */
    public final BaseSyncReceiverClient client;

    public MediaCommandHandler(BaseSyncReceiverClient client) {
        this.client = client;
    }

    @NonNull
    @Override
    public Task<Void> onPlay(String senderId, @NonNull RequestData requestData) {
        Log.v(LOG_TAG, "onPlay");
        // The factories need the video info, so with no client or no info nothing is sent to the
        // client.
        if (client != null && client.getVideoInfo() != null) {
            PlayMessage playMessage = new PlayFactory().buildPlay(client.getVideoInfo());
            client.onReceive(playMessage);
        }
        // An already-completed successful task is returned whether or not a message was sent.
        return Tasks.forResult(null);
    }

    @NonNull
    @Override
    public Task<Void> onPause(String senderId, RequestData requestData) {
        Log.v(LOG_TAG, "onPause");
        if (client != null && client.getVideoInfo() != null) {
            PauseMessage pauseMessage = new PauseFactory().buildPause(client.getVideoInfo());
            client.onReceive(pauseMessage);
        }
        return Tasks.forResult(null);
    }

    @NonNull
    @Override
    public Task<Void> onSeek(@Nullable String senderId, @NonNull SeekRequestData seekData) {
        Log.v(LOG_TAG, "onSeek current " + seekData.getCurrentTime() + " resume " + seekData.getResumeState());
        if (client != null && client.getVideoInfo() != null) {
            SeekMessage seekMessage = new SeekFactory().buildSeek(
                    client.getVideoInfo(),
                    seekData.getCurrentTime() != null ? seekData.getCurrentTime() : 0);
            client.onReceive(seekMessage);
        }
        return Tasks.forResult(null);
    }

    @NonNull
    @Override
    public Task<Void> onSelectTracksByType(@Nullable String senderId, final int type, @NonNull final List<MediaTrack> mediaTracks) {
        Log.v(LOG_TAG, "onSelectTracksByType senderId " + senderId + " type " + type + " mediaTracks " + mediaTracks);
        return Tasks.call(new Callable<Void>() {

            public Void call() throws Exception {
                // Only text tracks produce a closed-captions message; audio or video selections go
                // straight to the media status update.
                if (type == MediaTrack.TYPE_TEXT) {

                    if (client != null && client.getVideoInfo() != null) {
                        ClosedCaptionsMessage ccMessage = new ClosedCaptionsFactory().buildClosedCaptions(client.getVideoInfo(), mediaTracks);
                        client.onReceive(ccMessage);
                    }

                }
                // This runs for every type and even without a client or video info, so the Cast
                // media status reflects the sender's selection in all cases.
                CastReceiverContext.getInstance().getMediaManager().getMediaStatusModifier().getMediaTracksModifier().setActiveTracksByType(type, mediaTracks);
                return null;
            }
        });
    }

    @NonNull
    @Override
    public Task<Void> onSetTextTrackStyle(@Nullable String senderId, @NonNull TextTrackStyle textTrackStyle) {
        Log.v(LOG_TAG, "onSetTextTrackStyle senderId " + senderId + " style " + textTrackStyle);
        // The style is not applied anywhere, yet the task reports success.
        return Tasks.forResult(null);
    }

    @NonNull
    @Override
    public Task<Void> onStop(String senderId, RequestData requestData) {
        // getCustomData is only logged; the stop sent to the client does not use it.
        Log.v(LOG_TAG, "MediaCommandCallback onStop " + senderId + " RequestData " + requestData.getCustomData());
        if (client != null && client.getVideoInfo() != null) {
            // Sent with a stop by the user turned into its debug string as the stop reason.
            StopMessage stopMessage = new StopFactory().buildStop(client.getVideoInfo(), BelsarioStatusCodes.debugString(BelsarioStatusCodes.USER_INVOKED_STOP));
            client.onReceive(stopMessage);
        }
        return Tasks.forResult(null);
    }
}
