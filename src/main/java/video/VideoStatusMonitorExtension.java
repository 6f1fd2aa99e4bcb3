/*
 * Wraps a delegate receiver client and watches one player adapter: once an adapter and video info
 * are set, a Timer runs a VideoStatusMonitorTask every 750 ms, and this object registers itself as
 * the adapter's volume, ad and video listener. Each accepted poll comes back through
 * onVideoStatus, is built into an "upd"/"status" message with identity, metadata, ad and track
 * fields, sent, and also set on the delegate. Ad start and pod events flip flags on the task, so
 * polls during an ad report PAUSED_BY_AD. Resetting the adapter sends a final INTERRUPTED status,
 * then tears down listeners, task and timer before delegating; a ZOMBIED poll triggers that same
 * reset.
 */
package video;

import android.content.Context;

import androidx.annotation.NonNull;

import base.BaseSyncReceiverClient;
import extension.DelegatingSyncReceiverClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import tv.belsario.screen.api.adapter.IAdStatusListener;
import tv.belsario.screen.api.adapter.IPlayerAdapter;
import tv.belsario.screen.api.adapter.IVideoStatusListener;
import tv.belsario.screen.api.adapter.IVolumeStatusListener;
import tv.belsario.screen.api.messages.AdStatus;
import tv.belsario.screen.api.messages.PlaybackStatus;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.messages.VideoStatus;
import tv.belsario.screen.api.messages.VideoTrackInfo;
import tv.belsario.screen.api.messages.VideoTrackStatus;
import tv.belsario.sync.message.SyncTextTrack;
import tv.belsario.sync.message.SyncTextTrackStatus;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * <p>
 * Monitor for video status.
 * </p>
 */
public class VideoStatusMonitorExtension extends DelegatingSyncReceiverClient implements IAdStatusListener, IVideoStatusListener, IVolumeStatusListener, VideoStatusMonitorTask.MonitorCallback {

    public static final String TAG = "VZBSDK_VideoStatusMonitorExtension";

    // Video status is polled every 750ms
    public static final int POLL_INTERVAL_MS = 750;

    // Current player adapter
    public IPlayerAdapter playerAdapter;

    // Status monitor timer and task
    public Timer monitorTimer = null;
    public VideoStatusMonitorTask monitorTask;

    public VideoStatusMonitorExtension(@NonNull Context context, @NonNull BaseSyncReceiverClient delegate) {
        super(context, delegate);
    }


    /* SET PLAYER ADAPTER */

    @Override
    public void setPlayerAdapter(VideoInfo videoInfo, IPlayerAdapter adapter) {

        super.setPlayerAdapter(videoInfo, adapter);
        Logger.d(TAG, String.format("SET_PLAYER_ADAPTER called with adapter = %s", adapter));
        // The previous adapter's listeners are removed before the new adapter takes its place.
        removeListeners();
        // Assigned only after removeListeners, so the old adapter loses its listeners, and before
        // startMonitoring, so the new task and listeners bind to the new adapter.
        playerAdapter = adapter;

        startMonitoring();
    }

    /* RESET PLAYER ADAPTER */

    @Override
    public void resetPlayerAdapter(boolean shouldClearVideo) {

        Logger.d(TAG, String.format("RESET_PLAYER_ADAPTER called with shouldClearVideo %s",
                shouldClearVideo));
        // Send video stopped message based on current video status if available
        sendInterruptedStatus();

        // Stop monitoring the player
        stopMonitoring();
        // Runs last, so the delegate is reset only after the interrupted status has gone out and
        // polling has stopped.
        super.resetPlayerAdapter(shouldClearVideo);
    }

    /* VIDEO STATUS MONITOR - START / STOP / TASK / SEND STATUS */

    public void startMonitoring() {

        Logger.v(TAG, "Start monitoring video status - timer = " + monitorTimer + " task = " + monitorTask);

        // Clear any existing monitor task
        if (monitorTask != null) {
            // cancelTask only sets the task's stopped flag, so a poll already posted to the UI
            // thread exits early; the Timer cancel below stops future runs.
            monitorTask.cancelTask();
        }
        monitorTask = null;

        if (monitorTimer != null) {
            monitorTimer.cancel();
            monitorTimer = null;
        }

        // Without video info no task is created, so isVideoPlaying stays false and no listeners are
        // added.
        if (getVideoInfo() == null) {
            Logger.w(TAG, "Skip status monitoring as video info is null");
            return;
        }

        // Schedule new status monitor task
        monitorTimer = new Timer();
        monitorTask = new VideoStatusMonitorTask(playerAdapter, getVideoInfo(), this);
        // Delay 0 makes the first poll run at once, then every POLL_INTERVAL_MS; with fixed-rate
        // scheduling, late runs are caught up in quick succession.
        monitorTimer.scheduleAtFixedRate(monitorTask, 0, POLL_INTERVAL_MS); // no delay in first run

        Logger.d(TAG, "Starting monitoring video status - timer = " + monitorTimer + " task = " + monitorTask);

        // Also hook up events
        addListeners();
    }

    public void stopMonitoring() {

        Logger.v(TAG, "Stop monitoring video status - task " + monitorTask + " timer = " + monitorTimer);

        // Unhook events
        removeListeners();

        // Stop monitoring video
        if (monitorTask != null) {
            monitorTask.cancelTask();
        }
        monitorTask = null;

        if (monitorTimer != null) {
            monitorTimer.cancel();
            monitorTimer = null;
        }
    }

    public void addListeners() {

        // A null adapter makes this a no-op; the monitor task's run also returns early when the
        // adapter is null, so nothing is polled.
        if (playerAdapter == null) {
            return;
        }

        // Clear all existing listeners
        removeListeners();

        Logger.v(TAG, "Add listeners");
        // Each setter gets this object; removeListeners undoes them by passing null.
        playerAdapter.setVolumeStatusListener(this);
        playerAdapter.setAdStatusListener(this);
        playerAdapter.setVideoStatusListener(this);
    }

    // Remove all existing listeners
    public void removeListeners() {

        if (playerAdapter == null) {
            return;
        }

        Logger.v(TAG, "Remove listeners");
        playerAdapter.setVolumeStatusListener(null);
        playerAdapter.setAdStatusListener(null);
        playerAdapter.setVideoStatusListener(null);
    }

    @Override
    public void onVideoStatus(VideoStatus video, AdStatus ad, VideoTrackStatus track) {
        sendVideoStatus(video, ad, track);
    }

    @Override
    public void onMonitorStopped() {
        // Called from the task's UI-thread poll on ZOMBIED; passing true asks the delegate to
        // clear the video as well.
        resetPlayerAdapter(true);
    }

    public void sendInterruptedStatus() {

        Logger.v(TAG, "Sending interrupted status");

        // Nothing is sent without a task; a new task starts with a blank last status, so one
        // exists from creation on.
        if (monitorTask == null || monitorTask.getLastStatus() == null) {
            return;
        }

        // Spoof status interrupted
        VideoStatus interrupted = new VideoStatus(monitorTask.getLastStatus());
        // Only the playback state is replaced; position, duration and IDs stay those of the last
        // poll.
        interrupted.mPlaybackStatus = PlaybackStatus.INTERRUPTED;

        // Sanitize it through the video sanitizers
        interrupted = monitorTask.sanitizeStatus(interrupted);

        // Dispatch to remote only if not zombied
        if (interrupted.mPlaybackStatus != PlaybackStatus.ZOMBIED) {
            // Ad and track arguments are null, so the message carries only video identity,
            // metadata and status.
            sendVideoStatus(interrupted, null, null);
            Logger.d(TAG, "Sent interrupted status");
        }
    }

    /* VIDEO STATUS MONITOR - SEND STATUS */

    public void setVideoIdentity(VideoStatusMessage video, VideoInfo info) {
        // Identity fields come from the extension's video info, not from the polled status.
        video.setGUID(info.getGUID());
        video.setVideoURL(info.getVideoURL());
        video.setIsLive(info.isLive());
    }

    public void populateMetadata(VideoStatusMessage video, VideoInfo info) {

        video.setTitle(info.getTitle());
        video.setSubTitle(info.getSubtitle());
        video.setVideoDescription(info.getDescription());
        video.setImageURL(info.getImageURL());
    }

    public void populateVideoStatus(VideoStatusMessage video, VideoStatus videoStatus) {
        video.setVideoStatus(videoStatus.mPlaybackStatus.toString());
        video.setVideoDuration(videoStatus.getDuration());
        video.setVideoPosition(videoStatus.getPosition());
    }

    public void populateAdStatus(VideoStatusMessage video, AdStatus adStatus) {
        video.setAdStatus(adStatus.mPlaybackStatus.toString());
        video.setAdDuration(adStatus.getDuration());
        video.setAdPosition(adStatus.getPosition());
        video.setAdQuartile(adStatus.mQuartile);
    }

    public void populateTracks(@NonNull VideoStatusMessage message, @NonNull VideoTrackStatus trackStatus) {

        // Populate status
        SyncTextTrackStatus syncStatus = new SyncTextTrackStatus();
        // With no active track the current-track field stays unset, but the available list below
        // is still attached.
        VideoTrackInfo videoTrack = trackStatus.getCurrentTrack();
        if (videoTrack != null) {
            SyncTextTrack syncTrack = new SyncTextTrack(videoTrack.getId(), videoTrack.getLanguage());
            syncStatus.setCurrentTextTrack(syncTrack);
        }

        // Populate available
        List<SyncTextTrack> syncTracks = new ArrayList<>();
        // The available list is rebuilt from the current video info, not from the tracks inside
        // trackStatus; with no info or tracks an empty list is sent.
        if (getVideoInfo() != null && getVideoInfo().getTracks() != null) {
            for (VideoTrackInfo availableTrack : getVideoInfo().getTracks()) {
                SyncTextTrack syncTrack = new SyncTextTrack(availableTrack.getId(), availableTrack.getLanguage());
                syncTracks.add(syncTrack);
            }
        }

        // Send it out
        syncStatus.setAvailableTracks(syncTracks);
        message.setClosedCaptions(syncStatus);
    }

    /* DROP-OFF HANDLER */

    @Override
    public boolean isVideoPlaying() {
        // True whenever a task holds video info and a last status.
        return monitorTask != null && monitorTask.hasVideo();
    }

    /* IAdStatusListener */

    @Override
    public void onLoadEvent() {
        // These player events are only logged; the state they describe reaches the remote side
        // through polling.
        Logger.v(TAG, "onLoadEvent");
    }

    @Override
    public void onBufferingEvent() {
        Logger.v(TAG, "onBufferingEvent");
    }

    @Override
    public void onPausedEvent() {
        Logger.v(TAG, "onPausedEvent");
    }

    @Override
    public void onFinishedEvent() {
        Logger.v(TAG, "onFinishedEvent");
    }

    @Override
    public void onFailedEvent() {
        Logger.v(TAG, "onFailedEvent");
    }

    @Override
    public void onAdPodStart() {
        Logger.v(TAG, "onAdPodStart");
        if (monitorTask != null) {
            // The pod flag is handed to the sanitizer on every later sanitize call.
            monitorTask.setAdPodActive(true);
        }
    }

    @Override
    public void onAdStart(String adId) {
        Logger.v(TAG, "onAdStart");
        if (monitorTask != null) {
            // While set, the task stops polling video status and instead sends a copy of its last
            // status marked PAUSED_BY_AD together with the adapter's ad status.
            monitorTask.setAdPlaying(true);
        }
    }

    @Override
    public void onAdFirstQuartile() {
        Logger.v(TAG, "onAdFirstQuartile");
    }

    @Override
    public void onAdMidPoint() {
        Logger.v(TAG, "onAdMidPoint");
    }

    @Override
    public void onAdThirdQuartile() {
        Logger.v(TAG, "onAdThirdQuartile");
    }

    @Override
    public void onAdCompleted() {
        Logger.v(TAG, "onAdCompleted");
        if (monitorTask != null) {
            // Clearing the flag returns the next poll to normal video status, provided video
            // polling is enabled.
            monitorTask.setAdPlaying(false);
        }
    }

    @Override
    public void onAdPodEnd() {
        Logger.v(TAG, "onAdPodEnd");
        if (monitorTask != null) {
            // Ends the pod state for the sanitizer; adPlaying is cleared separately by
            // onAdCompleted.
            monitorTask.setAdPodActive(false);
        }
    }


    /* IVolumeStatusListener */

    @Override
    public void onVolumeChanged(float newVolume) {
        // Volume changes are only logged and never reach the status message.
        Logger.v(TAG, "onVolumeChanged");
    }


    /* INTERNALS */

    public final void sendVideoStatus(VideoStatus videoStatus, AdStatus adStatus, VideoTrackStatus videoTrackStatus) {

        // Populate up video status
        VideoStatusMessage updates = new VideoStatusMessage();
        // Every status update carries type "upd" and name "status", whatever its source.
        updates.setType("upd");
        updates.setName("status");

        // Without video info the message lacks GUID, URL, live flag and metadata but still carries
        // playback status.
        if (getVideoInfo() != null) {
            setVideoIdentity(updates, getVideoInfo());

            // Populate metadata
            populateMetadata(updates, getVideoInfo());
        }

        // Video status is always populated, so callers must pass a non-null status; ad and track
        // parts are optional.
        populateVideoStatus(updates, videoStatus);

        if (adStatus != null) {
            populateAdStatus(updates, adStatus);
        }

        if (videoTrackStatus != null) {
            populateTracks(updates, videoTrackStatus);
        }

        // Send out video status
        send(updates, new ICommandCallback<Boolean>() {
            // Both outcomes are ignored, so a failed send is neither retried nor reported, and the
            // delegate status below is set either way.
            @Override
            public void onSuccess(Boolean obj) {

            }

            @Override
            public void onFailure(BelsarioError error) {

            }
        });

        // Set status on delegate as well
        delegate.setStatus(videoStatus, adStatus, videoTrackStatus);
    }

}
