/*
 * A periodically run timer task that measures how much of a video has been watched. It notifies a
 * listener once when playback first starts and again each time another whole minute has been
 * watched. Each run adds the wall-clock time since the previous run to watchedMillis, but only
 * while the status is PLAYING. It then stores a position and derives watchedMinutes from it: the
 * accumulated watch time for live content, otherwise the player position. reportedMinutes advances
 * from watchedMillis alone, so minute callbacks follow real watch time even when the position
 * jumps.
 */
package app.sync.extension;

import java.util.Calendar;
import java.util.TimerTask;

import tv.belsario.screen.api.messages.PlaybackStatus;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.messages.VideoStatus;

public class PlaybackMonitorTask extends TimerTask {

    public static final int MINUTE_MS = 1000 * 60;

    public final VideoInfo videoInfo;
    /**
     * Written through setVideoStatus by other threads and read on the timer thread. While it is
     * null, run does nothing.
     */
    public volatile VideoStatus videoStatus;
    public PlaybackMonitorListener listener;

    public long startTime;
    public long lastTick;
    public long lastPosition;
    public long watchedMinutes;
    public long watchedMillis;
    public long reportedMinutes;
    public boolean playStarted;

    public PlaybackMonitorTask(VideoInfo videoInfo, PlaybackMonitorListener listener) {
        this.videoInfo = videoInfo;
        this.listener = listener;
    }

    public void setVideoStatus(VideoStatus videoStatus) {
        this.videoStatus = videoStatus;
    }

    @Override
    public void run() {
        if (videoInfo == null || videoStatus == null) {
            return;
        }
        if (startTime == 0) {
            startTime = Calendar.getInstance().getTimeInMillis();
        }

        if (PlaybackStatus.PLAYING == videoStatus.mPlaybackStatus) {
            notifyPlaybackStarted();
            // increment the elapsed millis if last tick is set
            watchedMillis += (lastTick > 0) ? Calendar.getInstance().getTimeInMillis() - lastTick : 0;
        }
        // Updated on every run, paused or not, so time spent paused never counts toward
        // watchedMillis.
        lastTick = Calendar.getInstance().getTimeInMillis();

        lastPosition = (videoInfo.isLive()) ? watchedMillis : videoStatus.getPosition();
        // Integer division floors: 125000 ms gives 2 minutes.
        watchedMinutes = lastPosition / MINUTE_MS;

        notifyMinuteElapsed();
    }

    public long getLastPosition() {
        return lastPosition;
    }

    public long getWatchedMinutes() {
        return watchedMinutes;
    }

    public long getWatchedMillis() {
        return watchedMillis;
    }

    public long getReportedMinutes() {
        return reportedMinutes;
    }

    public final void notifyPlaybackStarted() {
        // This guard makes onPlaybackStarted fire at most once per task instance.
        if (playStarted) {
            return;
        }
        playStarted = true;
        if (listener != null) {
            listener.onPlaybackStarted();
        }
    }

    public final void notifyMinuteElapsed() {
        // Example: 61000 ms watched with reportedMinutes 0 gives 1 > 0, so reportedMinutes becomes
        // 1 and the listener fires; nothing more fires until 120000. A gap spanning several
        // minutes jumps straight to the new count with a single call.
        if (watchedMillis / MINUTE_MS > reportedMinutes) {
            reportedMinutes = watchedMillis / MINUTE_MS;
            if (listener != null) {
                listener.onMinuteElapsed(lastPosition, watchedMinutes, watchedMillis, reportedMinutes);
            }
        }
    }

    public interface PlaybackMonitorListener {
        void onPlaybackStarted();
        void onMinuteElapsed(long position, long watchedMinutes, long watchedMillis, long reportedMinutes);
    }
}
