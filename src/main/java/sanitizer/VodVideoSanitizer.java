/*
 * Cleans up VOD status updates in place, using state kept from earlier calls. A non-positive
 * position or duration is filled from the last good value, and an impossible pair is marked -1 and
 * reported as LOADING. A status near the end becomes FINISHED, and a position stuck for over three
 * seconds becomes BUFFERING. Once a terminal status has been recorded, every later update becomes
 * ZOMBIED, so each video needs its own instance called in arrival order.
 */
package sanitizer;

import androidx.annotation.NonNull;

import java.util.Calendar;

import tv.belsario.screen.api.messages.PlaybackStatus;
import tv.belsario.screen.api.messages.VideoStatus;
import tv.belsario.utils.Logger;

/**
 * VOD video sanitizer
 */
public class VodVideoSanitizer implements VideoSanitizer {

    /**
     * End-of-video margin used only for incoming INTERRUPTED or FAILED updates. It is compared
     * directly against position and duration.
     */
    private static final int zombiedTimeout = 15000;
    /**
     * Stall threshold in milliseconds, compared against the wall-clock time since the position
     * last changed.
     */
    private static final long unknownTimeout = 3000;

    public VideoStatus lastStatus;
    public long lastPositionTime;
    /**
     * -1 until a positive value arrives. That -1 then flows into v as the "unknown" marker.
     */
    public int lastPosition;
    public int lastDuration;

    public VodVideoSanitizer() {
        lastStatus = new VideoStatus();
        lastPosition = -1;
        lastDuration = -1;
        // The stall timer starts at construction, so a position that never moves can count as
        // stalled three seconds after creation.
        lastPositionTime = Calendar.getInstance().getTimeInMillis();
    }

    @Override
    public boolean sanitize(@NonNull VideoStatus v, boolean isInAdMode, boolean bufferEvent) {
        Logger.v(TAG, "BEFORE sanitizing video = " + v.toString());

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

        // Non-terminal updates: fill gaps, remap the status, detect the end or a stall, then
        // record.
        if (v.mPlaybackStatus != PlaybackStatus.INTERRUPTED && v.mPlaybackStatus != PlaybackStatus.FINISHED &&
                v.mPlaybackStatus != PlaybackStatus.FAILED) {
            // A non-positive position reuses the last one; lastPositionTime only advances when a
            // new position arrives.
            if (v.getPosition() > 0) {
                if (v.getPosition() != lastPosition) {
                    lastPositionTime = Calendar.getInstance().getTimeInMillis();
                }
                lastPosition = v.getPosition();
            } else {
                v.setPosition(lastPosition);
            }

            if (v.getDuration() > 0) {
                lastDuration = v.getDuration();
            } else {
                v.setDuration(lastDuration);
            }

            // This also catches a missing duration. For example, position 5000 with lastDuration
            // still -1 gives 5000 > -1, so both become -1 and the status becomes LOADING below.
            if ((v.getPosition() > v.getDuration())) {
                v.setDuration(-1);
                v.setPosition(-1);
            }

            if (v.mPlaybackStatus == PlaybackStatus.UNKNOWN) {
                v.mPlaybackStatus = PlaybackStatus.PLAYING;
            }

            if (bufferEvent && !isInAdMode && PlaybackStatus.PAUSED_BY_AD != v.mPlaybackStatus) {
                v.mPlaybackStatus = PlaybackStatus.BUFFERING;
            }

            if(isInAdMode && PlaybackStatus.PAUSED_BY_AD != v.mPlaybackStatus) {
                v.mPlaybackStatus = PlaybackStatus.PAUSED_BY_AD;
            }

            if (!isInAdMode && PlaybackStatus.PAUSED_BY_UNKNOWN == v.mPlaybackStatus) {
                v.mPlaybackStatus = PlaybackStatus.PAUSED_BY_USER;
            }

            // When the values are unknown (-1), the status is forced to LOADING, or to
            // PAUSED_BY_AD while an ad is playing.
            if ((v.getDuration() == -1 || v.getPosition() == -1) && !isInAdMode && PlaybackStatus.LOADING != v.mPlaybackStatus) {
                v.mPlaybackStatus = PlaybackStatus.LOADING;
            } else if ((v.getDuration() == -1 || v.getPosition() == -1) && isInAdMode && PlaybackStatus.PAUSED_BY_AD != v.mPlaybackStatus) {
                v.mPlaybackStatus = PlaybackStatus.PAUSED_BY_AD;
            }

            if (this.lastStatus != null && v.getPosition() != -1) {
                // set to FINISHED status if the position is at the end
                if (v.getPosition() + 2000 >= v.getDuration()) {
                    v.mPlaybackStatus = PlaybackStatus.FINISHED;
                }
                //position is the same for unknownTimeout ms -> change status to BUFFERING
                else if (this.lastStatus.getPosition() == v.getPosition() &&
                        Calendar.getInstance().getTimeInMillis() - lastPositionTime > unknownTimeout &&
                        !isInAdMode &&
                        v.mPlaybackStatus != PlaybackStatus.PAUSED_BY_USER &&
                        v.mPlaybackStatus != PlaybackStatus.BUFFERING &&
                        v.mPlaybackStatus != PlaybackStatus.FINISHED &&
                        v.mPlaybackStatus != PlaybackStatus.INTERRUPTED) {
                    v.mPlaybackStatus = PlaybackStatus.BUFFERING;
                }
            }

            if (this.lastStatus != null) {
                this.lastStatus.copy(v);
            }
            Logger.v(TAG, "AFTER sanitizing video = " + v);
        } else {
            // Terminal updates are not gap-filled. With known values, INTERRUPTED at 50000 of
            // 60000 gives 65000 >= 60000, so it becomes FINISHED.
            if (v.getPosition() != -1 && v.getDuration() != -1) {
                //status is finished
                if (v.getPosition() + zombiedTimeout >= v.getDuration()) {
                    v.mPlaybackStatus = PlaybackStatus.FINISHED;
                }
            }

            if (this.lastStatus != null) {
                this.lastStatus.copy(v);
            }
            Logger.v(TAG, "AFTER sanitizing video = " + v);
        }
        return true;
    }
}
