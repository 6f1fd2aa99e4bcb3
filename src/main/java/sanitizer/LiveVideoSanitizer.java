/*
 * Adjusts each incoming live-video status in place and reports, by its return value, whether the
 * caller should keep it. The steps run in a fixed order. First come the terminal-state checks,
 * which drop, zombify or pass the update through. Then the ad and buffer flags remap the status,
 * position and duration are zeroed, and the result is stored in lastStatus. lastStatus and
 * hasPlayed carry over between calls, so one instance should serve one playback and receive its
 * updates in arrival order.
 */
package sanitizer;

import androidx.annotation.NonNull;

import tv.belsario.screen.api.messages.PlaybackStatus;
import tv.belsario.screen.api.messages.VideoStatus;
import tv.belsario.utils.Logger;

public class LiveVideoSanitizer implements VideoSanitizer {

    public VideoStatus lastStatus = new VideoStatus();
    /**
     * Becomes true the first time a sanitized status ends up PLAYING, and is never reset here.
     * Until then, buffering is reported as LOADING.
     */
    public boolean hasPlayed = false;

    @Override
    public boolean sanitize(@NonNull VideoStatus v, boolean isInAdMode, boolean isBufferEvent) {
        // Returns false only for the dropped case below. Every other path edits v and returns
        // true.
        Logger.v(TAG, "BEFORE sanitizing video = " + v);

        // drop an incoming INTERRUPTED or FINISHED status while no status has been recorded yet
        if ((v.mPlaybackStatus == PlaybackStatus.INTERRUPTED ||
                v.mPlaybackStatus == PlaybackStatus.FINISHED) &&
                this.lastStatus.mPlaybackStatus == PlaybackStatus.UNKNOWN) {
            Logger.v(TAG, "AFTER sanitizing video = DROPPED");
            return false;
        }
        // the last recorded status was terminal, so mark this update as zombied
        else if (this.lastStatus != null && (this.lastStatus.mPlaybackStatus == PlaybackStatus.INTERRUPTED ||
                this.lastStatus.mPlaybackStatus == PlaybackStatus.FINISHED ||
                this.lastStatus.mPlaybackStatus == PlaybackStatus.FAILED)) {
            v.mPlaybackStatus = PlaybackStatus.ZOMBIED;
            Logger.v(TAG, "AFTER sanitizing video = " + v);
            return true;
        }
        else if (v.mPlaybackStatus == PlaybackStatus.INTERRUPTED) {
            if (this.lastStatus != null) {
                lastStatus.copy(v);
            }
            Logger.v(TAG, "AFTER sanitizing video = " + v);
            return true;
        }

        if (v.mPlaybackStatus == PlaybackStatus.UNKNOWN) {
            v.mPlaybackStatus = PlaybackStatus.PLAYING;
        }

        // Checks run in order, so later ones override earlier ones. For example, a first update
        // with UNKNOWN and isBufferEvent=true becomes PLAYING, then BUFFERING, then LOADING at the
        // hasPlayed check, and hasPlayed stays false.
        if (isBufferEvent && !isInAdMode && PlaybackStatus.PAUSED_BY_AD != v.mPlaybackStatus) {
            v.mPlaybackStatus = PlaybackStatus.BUFFERING;
        }

        // Ad mode overrides any buffering set above, which also keeps the LOADING check below from
        // firing.
        if (isInAdMode && PlaybackStatus.PAUSED_BY_AD != v.mPlaybackStatus) {
            v.mPlaybackStatus = PlaybackStatus.PAUSED_BY_AD;
        }

        if(!isInAdMode && PlaybackStatus.BUFFERING == v.mPlaybackStatus && !hasPlayed) {
            v.mPlaybackStatus = PlaybackStatus.LOADING;
        }

        if (!isInAdMode && PlaybackStatus.PAUSED_BY_UNKNOWN == v.mPlaybackStatus) {
            v.mPlaybackStatus = PlaybackStatus.PAUSED_BY_USER;
        }

        if(v.mPlaybackStatus == PlaybackStatus.PLAYING) {
            hasPlayed = true;
        }

        // Live updates always leave here with position and duration set to 0.
        v.setPosition(0);
        v.setDuration(0);

        Logger.v(TAG, "AFTER sanitizing video = " + v);

        if (this.lastStatus != null) {
            lastStatus.copy(v);
        }
        
        return true;
    }
}
