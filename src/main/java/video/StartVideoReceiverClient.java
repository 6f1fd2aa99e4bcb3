package video;

import android.content.Context;

import androidx.annotation.NonNull;

import base.BaseSyncReceiverClient;
import extension.DelegatingSyncReceiverClient;

import message.builder.StartFactory;
import message.builder.StopFactory;

import app.sync.StartMessageWrapper;

import tv.belsario.screen.api.BelsarioStatusCodes;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.sync.message.StartMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Logger;

/**
 * <p>
 * Receiver client extension that handles start requests received while a video is already set
 * </p>
 */
public class StartVideoReceiverClient extends DelegatingSyncReceiverClient {

    /**
     * Video queued to start once the current player adapter is reset; null means nothing is
     * queued.
     */
    public VideoInfo currentVideo;
    public long currentPosition;

    public StartVideoReceiverClient(@NonNull Context context, @NonNull BaseSyncReceiverClient delegate) {
        super(context, delegate);
    }

    @Override
    public void onReceive(SyncMessage message) {

        // Exact class match, so subclasses of StartMessage are passed through to the delegate
        // untouched.
        if (message.getClass().equals(StartMessage.class)) {
            logMessage(message);
            handleStartVideo((StartMessage) message);
        } else {
            // Pass-through for other messages
            super.onReceive(message);
        }
    }

    public void handleStartVideo(@NonNull StartMessage message) {

        StartMessageWrapper startMessage = new StartMessageWrapper(message);
        Logger.d(tag, "Received START_VIDEO with video info = " + startMessage
                + " and position = " + startMessage.getStartTime());

        // isVideoPlaying is answered by whichever client overrides it; in the monitor extension it is
        // true whenever a monitor task holds video info and a last status.
        if (isVideoPlaying()) {
            // First check video info currently set on player
            VideoInfo nextVideo = startMessage.toVideoInfo();
            // A repeat start for the video already set is dropped, so the player is not stopped
            // and restarted for the same content.
            if ((getVideoInfo() != null) && getVideoInfo().equals(nextVideo)) {
                Logger.w(tag, "Ignoring start, same video is already playing");
                return;
            }

            // We need to stop current video before starting next
            Logger.d(tag, "Stopping current video before switching to a new one");

            // First switch video info so that when video is stopped, we know what to start
            switchVideoInfo(nextVideo, startMessage.getStartTime());

            // Then mimic a stop of current video
            emit(new StopFactory().buildStop(getVideoInfo(), BelsarioStatusCodes.debugString(BelsarioStatusCodes.SWITCHING_VIDEO)));
        } else {
            // Just remove any stale switched video info
            if (currentVideo != null) {
                // With no active playback, a queued video left over from an earlier switch would
                // otherwise be started by the next reset.
                clearSwitchVideoInfo();
            }

            // Pass-through start
            emit(message);
        }
    }

    @Override
    public void resetPlayerAdapter(boolean shouldClearVideo) {

        Logger.v(tag, "Resetting current video player adapter");
        if (currentVideo != null) {
            Logger.i(tag, "Switching to next video");

            // The queued start is built from a copy of the stored info, so clearing the switch
            // state below does not touch the message's video.
            VideoInfo startVideoInfo = currentVideo.copy();
            long startPosition = currentPosition;
            StartFactory startFactory = new StartFactory();
            StartMessage startMessage = startFactory.buildFromVideoInfo(startVideoInfo, startPosition);

            // Send the start message for the queued up video and clear it
            emit(startMessage);
            // Cleared right after emitting, so a second reset does not send the same start again.
            clearSwitchVideoInfo();
        }

        // The delegate reset runs after the queued start is emitted.
        super.resetPlayerAdapter(shouldClearVideo);
    }

    /* SWITCH VIDEO INFO */

    public final void switchVideoInfo(@NonNull VideoInfo nextVideo, long nextPosition) {
        Logger.v(tag, "Switching video info to " + nextVideo.getTitle() + " with  position " + nextPosition);
        currentVideo = nextVideo;
        this.currentPosition = nextPosition;
    }

    public final void clearSwitchVideoInfo() {
        Logger.v(tag, "Resetting switch video info");
        currentVideo = null;
        currentPosition = 0;
    }
}
