/*
 * Wraps a sync receiver client to send video, ad and sign-in metrics to the metrics singleton.
 * setPlayerAdapter builds a fresh session id and starts a PlaybackMonitorTask on a new Timer. This
 * class listens to that task, turning first playback into view-start tracking and each watched
 * minute into view-duration tracking. setStatus feeds both the task and latestStatus, and the
 * first ad status after monitoring starts, or after an ad starts, reports an ad view. Sign-in
 * event messages are parsed and tracked, and the helper methods return UNKNOWN or 0 when video
 * info or status is absent.
 */
package app.sync.extension;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.Timer;

import base.BaseSyncReceiverClient;
import sync.convert.SyncMessageConverter;
import extension.DelegatingSyncReceiverClient;
import metrics2.MetricsAdapter;
import tv.belsario.config.controller.IDUtils;
import tv.belsario.screen.api.adapter.IPlayerAdapter;
import tv.belsario.screen.api.messages.AdStatus;
import tv.belsario.screen.api.messages.CustomEvent;
import tv.belsario.screen.api.messages.SigninEvent;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.messages.VideoStatus;
import tv.belsario.screen.api.messages.VideoTrackStatus;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.SyncMessageEvent;
import tv.belsario.utils.Logger;

public class VideoMetricsClient extends DelegatingSyncReceiverClient implements PlaybackMonitorTask.PlaybackMonitorListener {

    /**
     * Built as millis:deviceId:guid on each setPlayerAdapter; null before the first call.
     */
    public String sessionId;

    public volatile VideoStatus latestStatus;

    public Timer monitorTimer = null;

    public boolean metricsSent;
    public PlaybackMonitorTask monitorTask;

    public VideoMetricsClient(@NonNull Context context, @NonNull BaseSyncReceiverClient syncReceiverClient) {
        super(context, syncReceiverClient);
    }

    @Override
    public void setPlayerAdapter(VideoInfo videoInfo, IPlayerAdapter playerAdapter) {
        super.setPlayerAdapter(videoInfo, playerAdapter);
        // reset the session id
        this.sessionId = String.format("%s:%s:%s", Calendar.getInstance().getTimeInMillis(), IDUtils.getMyDeviceID(), currentGuid());
        startMonitoring();
    }

    @Override
    public void resetPlayerAdapter(boolean shouldClearVideo) {
        super.resetPlayerAdapter(shouldClearVideo);
        stopMonitoring();
    }

    public void startMonitoring() {
        Logger.v(tag, "Start monitoring video status");
        metricsSent = false;
        // Cancelling the previous timer discards its task, so only one timer per client polls at a
        // time.
        if (monitorTimer != null) {
            monitorTimer.cancel();
            monitorTimer = null;
        }
        // A timer is created even when video info is null; it then has nothing scheduled.
        monitorTimer = new Timer();

        if (getVideoInfo() == null) {
            Logger.w(tag, "Cannot start monitoring for metrics as video info is null");
            monitorTask = null;
            return;
        }

        monitorTask = new PlaybackMonitorTask(getVideoInfo(), this);
        // First run after 1 ms, then every 500 ms on the timer's own thread, so the listener
        // methods below run off the caller's thread.
        monitorTimer.schedule(monitorTask, 1, 500);
    }

    public void stopMonitoring() {
        Logger.v(tag, "Stop monitoring video status");
        if (monitorTimer != null) {
            monitorTimer.cancel();
            monitorTimer = null;
        }
        monitorTask = null;
    }

    @Override
    public void setStatus(VideoStatus videoStatus, AdStatus adStatus, VideoTrackStatus audioTrackStatus) {
        super.setStatus(videoStatus, adStatus, audioTrackStatus);
        // Status updates are ignored while not monitoring, so latestStatus keeps its last value.
        if (monitorTask != null) {
            latestStatus = videoStatus;
            monitorTask.setVideoStatus(videoStatus);
            if (adStatus != null) {
                // metricsSent limits ad reporting to once per startMonitoring or onAdStarted,
                // which both reset it. reportVideoStart needs monitorTask, which is non-null here.
                if (!metricsSent) {
                    metricsSent = true;
                    reportVideoStart(adStatus.mGUID, adStatus.getDuration());
                }
            }
        }
    }

    @Override
    public void onAdStarted(String adId) {
        super.onAdStarted(adId);
        // Re-arms reporting, so the next non-null ad status reports the new ad.
        metricsSent = false;
    }

    @Override
    public void onReceive(SyncMessage message) {
        // Exact class comparison: only plain SyncMessageEvent instances are inspected.
        if (message.getClass().equals(SyncMessageEvent.class)) {
            Logger.v(tag, String.format("Received EVENT message %s", message));
            SyncMessageEvent syncMessageEvent = (SyncMessageEvent) message;
            CustomEvent customEvent = SyncMessageConverter.convertToCustomEvent(syncMessageEvent);
            if (customEvent != null) {
                String eventType = customEvent.getEventType();
                // The event type is compared case-insensitively; other custom events pass through
                // untouched.
                if (eventType != null && eventType.equalsIgnoreCase("tv.belsario.homesign.signin")) {
                    SigninEvent signinEvent = new SigninEvent();
                    signinEvent.fromJSON(customEvent.getEventData());
                    onSignin(signinEvent);
                }
            }
        }
        super.onReceive(message);
    }

    public void reportVideoStart(String externalId, long duration) {

        String vid = (externalId == null || TextUtils.isEmpty(externalId)) ? "UNKNOWN" : externalId;

        MetricsAdapter.getInstance().trackScreenAdView(sessionId,
                currentGuid(),
                currentTitle(),
                currentPosition(), // latest status position
                monitorTask.getWatchedMinutes(), // elapsed minutes stored in the task
                monitorTask.getWatchedMillis(), // elapsed millis stored in the task
                monitorTask.getReportedMinutes(), // reported minutes stored in the task
                currentDuration(), // duration from the video status
                isLiveContent(),
                vid,
                duration);
    }

    @Override
    public void onPlaybackStarted() {
        MetricsAdapter.getInstance().trackScreenTVViewStart(
                sessionId,
                currentGuid(),
                currentTitle(),
                currentDuration(),
                isLiveContent());
    }

    @Override
    public void onMinuteElapsed(long position, long watchedMinutes, long watchedMillis, long reportedMinutes) {
        // Runs on the timer thread. latestStatus is normally set here, because the task only
        // notifies after setStatus has given it a status, and setStatus updates latestStatus at
        // the same time.
        MetricsAdapter.getInstance().trackScreenTVViewDuration(
                sessionId,
                currentGuid(),
                currentTitle(),
                isLiveContent(),
                position, // latest position from the task
                watchedMinutes, // elapsed minutes stored in the task
                latestStatus.getDuration(), // duration from the video status
                watchedMillis, // watched millis
                reportedMinutes); // reported minutes stored in the task
    }

    public final void onSignin(SigninEvent signinEvent) {
        Logger.v(tag, String.format("onSigninEvent %s", signinEvent));
        MetricsAdapter.getInstance().trackScreenTVSignin(signinEvent);
    }

    public final String currentGuid() {
        // Returns UNKNOWN when there is no video info or its GUID is null or empty, so metrics and
        // the session id always get a value.
        return (getVideoInfo() != null && !TextUtils.isEmpty(getVideoInfo().getGUID())) ? getVideoInfo().getGUID() : "UNKNOWN";
    }

    public final String currentTitle() {
        return (getVideoInfo() != null && !TextUtils.isEmpty(getVideoInfo().getTitle())) ? getVideoInfo().getTitle() : "UNKNOWN";
    }

    public final boolean isLiveContent() {
        return (getVideoInfo() != null) ? getVideoInfo().isLive() : false;
    }

    public final long currentPosition() {
        // Returns 0 until a status arrives; currentDuration below follows the same rule.
        return (latestStatus != null) ? latestStatus.getPosition() : 0;
    }

    public final long currentDuration() {
        return (latestStatus != null) ? latestStatus.getDuration() : 0;
    }
}
