package video;

import androidx.annotation.NonNull;

import java.util.TimerTask;

import tv.belsario.screen.api.adapter.IPlayerAdapter;
import tv.belsario.screen.api.messages.AdStatus;
import tv.belsario.screen.api.messages.PlaybackStatus;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.messages.VideoStatus;
import tv.belsario.screen.api.messages.VideoTrackStatus;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

import sanitizer.VideoSanitizer;
import sanitizer.VideoSanitizerFactory;

/**
 * <p>
 * Gets called at regular time intervals to poll if a video has started playing, ended,
 * stopped due to buffering
 * </p>
 */
public class VideoStatusMonitorTask extends TimerTask {

    public static final String TAG = "VZBSDK_VideoStatusMonitorTask";

    public final VideoInfo videoInfo;
    public final IPlayerAdapter playerAdapter;
    public final MonitorCallback callback;
    public final VideoSanitizer sanitizer;

    /**
     * Set from another thread by cancelTask and checked in the UI-thread runnable before each
     * poll.
     */
    public volatile boolean stopped;

    // Last video status used for polling logic
    public VideoStatus lastStatus;

    // Current ad status
    public AdStatus adStatus;

    // Flags
    public boolean pollVideo;
    public boolean adPodActive;
    public boolean adPlaying;

    public VideoStatusMonitorTask(IPlayerAdapter playerAdapter, VideoInfo videoInfo, MonitorCallback callback) {
        this.playerAdapter = playerAdapter;
        this.videoInfo = videoInfo;
        this.callback = callback;
        this.sanitizer = VideoSanitizerFactory.create(videoInfo);

        // Starts with a status carrying only the video's GUID, so hasVideo is true from
        // construction.
        this.lastStatus = new VideoStatus(videoInfo.getGUID());
        this.adStatus = new AdStatus();

        pollVideo = true;
        adPodActive = false;
        adPlaying = false;
        stopped = false;
    }

    @Override
    public void run() {

        // Don't do anything if player adapter is null
        if (playerAdapter == null) {
            Logger.v(TAG, "Monitor task kicked when PlayerAdapter is null");
            return;
        }

        // Poll the player adapter on the UI thread
        AsyncManager.runOnUI(new Runnable() {

            @Override
            public void run() {

                // Make sure task wasn't stopped in the meantime
                if (stopped) {
                    Logger.v(TAG, "Task is already stopped, skipping execution");
                    return;
                }

                // Check current status
                VideoStatus currStatus = lastStatus;

                // Cannot execute tasks if video info or current playback status not set
                if (videoInfo == null || currStatus == null) {
                    return;
                }

                VideoStatus updatedStatus = null;
                AdStatus updatedAdStatus = null;

                // While an ad plays the video status is not polled; the last status is reused as
                // PAUSED_BY_AD alongside the adapter's ad status.
                if (adPlaying) {
                    // If we are still playing an ad, spoof PAUSED status and fetch ad status
                    updatedStatus = new VideoStatus(currStatus);
                    updatedStatus.mPlaybackStatus = PlaybackStatus.PAUSED_BY_AD;
                    updatedAdStatus = playerAdapter.getAdStatus();

                    // Log ad status for debugging
                    if (updatedAdStatus != null) {
                        Logger.v(TAG, "[AD STATUS] " + updatedAdStatus);
                    }
                } else if (pollVideo) {
                    // Otherwise, poll for normal video status
                    updatedStatus = fetchVideoStatus();
                }

                // Make sure we have an updated video status
                if (updatedStatus == null) {
                    Logger.w(TAG, "UPDATED video status is null");
                    return;
                }

                // Debug status before sanitization
                Logger.v(TAG, "[VIDEO STATUS - BEFORE] " + updatedStatus);

                // Sanitize status; only a status that was accepted and stored goes on
                updatedStatus = sanitizeStatus(updatedStatus) == getLastStatus() ? getLastStatus() : null;
                if (updatedStatus == null) {
                    Logger.v(TAG, "[VIDEO STATUS - AFTER] NULL");
                    return;
                }

                // Copy to VideoStatus for further processing
                VideoStatus currentStatus = new VideoStatus(updatedStatus);

                // Debug status after sanitization
                Logger.v(TAG, "[VIDEO STATUS - AFTER] " + currentStatus);

                // Confirm if status is valid, otherwise we ignore it entirely
                if (currentStatus.mPlaybackStatus == PlaybackStatus.UNKNOWN) {
                    Logger.d(TAG, "[VIDEO STATUS - VOID] Not sending video status unknown");
                    return;
                } else if (currentStatus.mPlaybackStatus == PlaybackStatus.ZOMBIED) {
                    // Stop monitoring if video is zombied
                    if (callback != null) {
                        // Zombied video stops the monitor through a reset of the player adapter;
                        // nothing is sent to the remote.
                        callback.onMonitorStopped();
                    }
                    Logger.d(TAG, "[VIDEO STATUS - VOID] Not sending video status zombied");
                    return;
                }

                // Send out if video status is non-null
                VideoTrackStatus trackStatus = new VideoTrackStatus();
                trackStatus.setAvailableTracks(videoInfo.getTracks());
                trackStatus.setCurrentTrack(playerAdapter.getActiveTrackInfo());

                if (callback != null) {
                    callback.onVideoStatus(currentStatus, updatedAdStatus, trackStatus);
                }
            }
        });

    }

    /**
     * Returns the new stored last status when accepted, otherwise the input unchanged; callers
     * must check the result, not assume it was accepted.
     */
    @NonNull
    public VideoStatus sanitizeStatus(@NonNull VideoStatus updatedStatus) {

        // Unlikely, so just error log
        // Only do no-op as we cannot execute anything if video info is not set
        if (videoInfo == null) {
            Logger.w(TAG, "Setting video status when video info is null!");
            return updatedStatus;
        }

        // Make sure GUIDs match (if available)
        if ((!isValidId(updatedStatus.mGUID) && !isValidId(updatedStatus.mLUID)) ||
                (idsMatch(videoInfo.getGUID(), updatedStatus.mGUID) || idsMatch(videoInfo.getLUID(), updatedStatus.mLUID))) {

            // Apply sanitizers to video status
            // Note: This will not set any sanitized status wherein sanitizers drop
            // the status
            if (sanitizer.sanitize(updatedStatus, adPlaying, adPodActive)) {
                lastStatus = new VideoStatus(updatedStatus);
                // Stored status always carries the video's GUID, even when it matched only by LUID
                // or had no id.
                lastStatus.mGUID = videoInfo.getGUID();
                return lastStatus;
            } else {
                Logger.w(TAG, "Dropped per sanitizer");
            }
        } else {
            // GUIDs set but don't match, drop
            Logger.w(TAG, "Neither GUIDs nor LUIDs match");
            Logger.w(TAG, "VideoInfo = " + videoInfo);
            Logger.w(TAG, "VideoStatus = " + updatedStatus);
        }

        return updatedStatus;
    }

    /* SETTERS */

    public VideoStatus getLastStatus() {
        return lastStatus;
    }

    public void setPollVideo(boolean pollVideo) {
        this.pollVideo = pollVideo;
    }

    public void setAdPodActive(boolean adPodActive) {
        this.adPodActive = adPodActive;
    }

    public void setAdPlaying(boolean adPlaying) {
        this.adPlaying = adPlaying;
    }

    /* DROP-OFF HANDLER */
    // If current video info and status are both valid, we assume that
    // video playback is still ongoing
    public boolean hasVideo() {
        // videoInfo is dereferenced for logging before its null check below.
        Logger.v(TAG, "isVideoPlaying =  mVideoInfo " + videoInfo.toShortInlineString() + " mVideoStatus " + lastStatus);
        return videoInfo != null && lastStatus != null;
    }

    public void cancelTask() {
        Logger.v(TAG, this + ": clear task - isTaskStopped = true");
        stopped = true;
    }

    /* INTERNALS */

    public final boolean isValidId(String id) {
        return id != null && !id.equalsIgnoreCase("");
    }

    public final boolean idsMatch(String id1, String id2) {

        // Empty or null ids never match, even if both sides are empty.
        if (id1 == null || id2 == null || id1.equalsIgnoreCase("") || id2.equalsIgnoreCase("")) {
            return false;
        } else {
            return id1.equals(id2);
        }
    }

    public final VideoStatus fetchVideoStatus() {

        if (!hasVideo()) {
            // Without a video a bare status is returned, not null, so the poll goes on to the
            // sanitizer.
            return new VideoStatus();
        }

        VideoStatus status = playerAdapter.getVideoStatus();
        if (status == null) {
            return null;
        }

        // Set GUID on the polled status
        status.mGUID = videoInfo.getGUID();
        return status;
    }

    /* MONITOR CALLBACK */

    public interface MonitorCallback {
        void onVideoStatus(VideoStatus videoStatus, AdStatus adStatus, VideoTrackStatus videoTrackStatus);
        void onMonitorStopped();
    }

}
