/*
 * Drives a MediaSessionCompat through its controller's transport controls. play, pause, seek and
 * stop each call the matching transport control when a controller and its transport controls
 * exist, and otherwise only log. The controller is taken from the session once, in the
 * constructor, so a null session turns these four commands into no-ops. getVideoStatus returns
 * null with a warning, which leaves status reporting to a subclass.
 */
package tv.belsario.screen.api.adapter;

import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.annotation.NonNull;

import tv.belsario.screen.api.BelsarioStatusCodes.StopVideoStatusCode;
import tv.belsario.screen.api.messages.VideoStatus;
import tv.belsario.utils.Logger;

public class MediaSessionCompatPlayerAdapter extends BelsarioPlayerAdapter {

    private static final String LOG_TAG = "VZBSDK_MediaSessionCompatPlayerAdapter";

    private final MediaSessionCompat mediaSessionCompat;
    private MediaControllerCompat mediaControllerCompat = null;

    public MediaSessionCompatPlayerAdapter(@NonNull MediaSessionCompat mediaSessionCompat) {
        this.mediaSessionCompat = mediaSessionCompat;
        // The session is annotated non-null but still checked. With null, mediaControllerCompat
        // stays null and every availability check fails.
        if (this.mediaSessionCompat != null) {
            mediaControllerCompat = this.mediaSessionCompat.getController();
        } else {
            Logger.w(LOG_TAG, "MediaSessionCompat is null");
        }
    }

    public MediaSessionCompat getMediaSessionCompat() {
        return this.mediaSessionCompat;
    }

    @Override
    public void play() {
        Logger.v(LOG_TAG, "Play - transport controls available = " + isTransportControlsAvailable());
        if (isTransportControlsAvailable()) {
            mediaControllerCompat.getTransportControls().play();
        }
    }

    @Override
    public void pause() {
        Logger.v(LOG_TAG, "Pause - transport controls available = " + isTransportControlsAvailable());
        if (isTransportControlsAvailable()) {
            mediaControllerCompat.getTransportControls().pause();
        }
    }

    @Override
    public void seek(long positionMillis) {
        Logger.v(LOG_TAG, "Seek to " + positionMillis + " milliseconds - transport controls available = " + isTransportControlsAvailable());
        if (isTransportControlsAvailable()) {
            // The position is passed through unchanged in milliseconds, the unit seekTo takes.
            mediaControllerCompat.getTransportControls().seekTo(positionMillis);
        }
    }

    @Override
    public void stop(@StopVideoStatusCode int completionCode) {
        Logger.v(LOG_TAG, "Stop with status code " + completionCode + " - transport controls available = " + isTransportControlsAvailable());
        if (isTransportControlsAvailable()) {
            // completionCode is only logged, so a user stop and a video switch issue the same stop
            // call.
            mediaControllerCompat.getTransportControls().stop();
        }
    }

    @Override
    public VideoStatus getVideoStatus() {
        Logger.w(LOG_TAG, "App should override this method and send the video status");
        return null;
    }

    private boolean isTransportControlsAvailable() {
        // The transport controls are fetched afresh on each check. A command therefore fetches
        // them for its log line, for the guard, and again to act.
        return mediaControllerCompat != null && mediaControllerCompat.getTransportControls() != null;
    }

}
