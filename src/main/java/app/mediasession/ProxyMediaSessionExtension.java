/*
 * Keeps an Android media session in step with the synced video and shares its token with the Cast
 * TV receiver's MediaManager. It also turns transport controls pressed on that session back into
 * sync messages. Sender activity drives the lifecycle: onSendersActive creates and activates a
 * session through updateMediaSession when video info exists, and onSendersInactive or
 * resetPlayerAdapter release it unless the app supplied it. Outgoing video status messages pass
 * through send, which rewrites the session's playback state and metadata and rebroadcasts Cast
 * media status before forwarding them. The mediaSession, callback, appOwnsSession and
 * sendersActive fields are the state every path shares, so replacing or releasing the session must
 * keep all four consistent.
 */
package app.mediasession;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.tv.CastReceiverContext;
import com.google.android.gms.cast.tv.media.MediaManager;

import base.BaseSyncReceiverClient;
import callback.ReceiverListener;
import cast.atv.CastMessageConverter;
import extension.DelegatingSyncReceiverClient;
import message.builder.PauseFactory;
import message.builder.PlayFactory;
import message.builder.SeekFactory;
import message.builder.StopFactory;

import java.util.List;

import org.json.JSONObject;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.screen.api.BelsarioStatusCodes;
import tv.belsario.screen.api.adapter.IPlayerAdapter;
import tv.belsario.screen.api.adapter.MediaSessionCompatPlayerAdapter;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.sync.message.PauseMessage;
import tv.belsario.sync.message.PlayMessage;
import tv.belsario.sync.message.SeekMessage;
import tv.belsario.sync.message.StopMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.SyncTextTrack;
import tv.belsario.sync.message.SyncTextTrackStatus;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Proxy media session extension that mirrors the video status onto a
 * {@link MediaSessionCompat} shared with the Google Cast TV
 * {@link com.google.android.gms.cast.tv.media.MediaManager}, and turns the media session's
 * transport controls back into sync messages.
 * <p>
 * The media session is either the one the app passes in via a
 * MediaSessionCompatPlayerAdapter, or one created here while senders are active.
 */
@SuppressLint("LongLogTag")
public class ProxyMediaSessionExtension extends DelegatingSyncReceiverClient {

    /**
     * Used both as the log tag and as the tag given to a MediaSessionCompat created in
     * updateMediaSession.
     */
    public static final String LOG_TAG = "VZBSDK_ProxyMediaSessionExtension";

    /**
     * The session whose token the Cast MediaManager holds; null when none exists, which makes
     * updateMediaSessionFromStatus and resetPlayerAdapter return early and makes
     * updateMediaSession create a new one.
     */
    public MediaSessionCompat mediaSession;
    /**
     * Transport-control handler built together with a session created here in updateMediaSession,
     * and registered on it only while this class owns that session.
     */
    public MediaSessionCallback callback;

    /**
     * True if the app has created and passed us the media session.  False if we created it.
     */
    public boolean appOwnsSession;

    /**
     * Set by the listener wrapper in connect; while false, updateMediaSession returns before
     * creating, updating or activating any session.
     */
    public boolean sendersActive;

    public ProxyMediaSessionExtension(@NonNull Context aContext, @NonNull BaseSyncReceiverClient base) {
        super(aContext, base);
    }

    @Override
    public void connect(SyncChannelConfig channelConfig, String channelAlias,
                        boolean ignoreMetadata,
                        final ReceiverListener listener)
    {
        // The wrapper forwards every callback to the caller's listener unchanged; only the two
        // sender-activity callbacks first adjust the media session.
        super.connect(channelConfig, channelAlias, ignoreMetadata, new ReceiverListener() {
            @Override
            public void onConnectionSuccess() {
                listener.onConnectionSuccess();
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                listener.onConnectionFailure(error);
            }

            @Override
            public void onDisconnection(BelsarioError disconnectionReason) {
                listener.onDisconnection(disconnectionReason);
            }

            @Override
            public void onEventReceived(JSONObject eventParams) {
                listener.onEventReceived(eventParams);
            }

            @Override
            public void onSendersActive() {
                // Set before updateMediaSession is called, since that method returns early while
                // this flag is false.
                sendersActive = true;
                // Without video info nothing is created yet; a later setPlayerAdapter call passes
                // its video info to updateMediaSession, which creates the session then.
                if (getVideoInfo() != null) {
                    Logger.i(LOG_TAG, "Creating and activating the media session");
                    updateMediaSession(getVideoInfo());
                }
                listener.onSendersActive();
            }

            @Override
            public void onDataReceived(JSONObject dataFromSender) {
                listener.onDataReceived(dataFromSender);
            }

            @Override
            public void onSendersInactive() {
                sendersActive = false;
                // A session the app supplied is left for the app to manage; only one created here
                // is torn down.
                if ((!appOwnsSession) && (mediaSession != null)) {
                    Logger.i(LOG_TAG, "Deactivating the media session");
                    // Callback detached and session deactivated before release; the field is
                    // nulled afterwards so the next updateMediaSession builds a fresh session
                    // instead of reusing a released one.
                    mediaSession.setCallback(null);
                    mediaSession.setActive(false);
                    mediaSession.release();

                    mediaSession = null;
                }
                listener.onSendersInactive();
            }
        });
    }

    @Override
    public void send(SyncMessage aMessage, ICommandCallback callback) {
        // Only a status message with a non-empty status updates the session, which also keeps
        // mapVideoStatusToState from switching on a null string, something a Java string switch
        // cannot do.
        if ((aMessage instanceof VideoStatusMessage) &&
                (!TextUtils.isEmpty(((VideoStatusMessage)aMessage).getVideoStatus()))) {
            VideoStatusMessage statusMessage = (VideoStatusMessage) aMessage;
            updateMediaSessionFromStatus(statusMessage);
        }

        // Every message, status or not, still goes on to the base client after any session update.
        super.send(aMessage, callback);
    }

    @Override
    public void setPlayerAdapter(VideoInfo videoInfo, IPlayerAdapter adapter) {

        super.setPlayerAdapter(videoInfo, adapter);

        // An adapter carrying its own session makes that session the one shared with Cast. It is
        // then never activated or released here; a session created here before is released first.
        if (adapter instanceof MediaSessionCompatPlayerAdapter) {
            // A session created here earlier would otherwise be dropped from the field without
            // ever being released.
            if (!appOwnsSession && mediaSession != null) {
                mediaSession.setCallback(null);
                mediaSession.setActive(false);
                mediaSession.release();
            }
            // From here on setPlaybackState copies the app's own actions and speed instead of the
            // fixed ones, and this class never activates or releases the session.
            appOwnsSession = true;

            MediaSessionCompatPlayerAdapter msAdapter =
                    (MediaSessionCompatPlayerAdapter) adapter;

            mediaSession = msAdapter.getMediaSessionCompat();
        }

        // Runs for any adapter type; it still returns early when the Cast context is missing or
        // senders are inactive, and creates a session only when none is held.
        updateMediaSession(videoInfo);
    }

    @Override
    public void resetPlayerAdapter(boolean shouldClearVideo) {

        Logger.d(LOG_TAG, String.format("RESET_PLAYER_ADAPTER called - shouldClearVideo %s", shouldClearVideo));

        // With no session there is nothing to release, and the base reset is skipped as well.
        if (mediaSession == null) {
            Logger.i(LOG_TAG, "resetVideoInfo called when media session is null");
            return;
        }

        if (!appOwnsSession) {
            Logger.v(LOG_TAG, "Deactivating and releasing the media session");
            mediaSession.setCallback(null);
            mediaSession.setActive(false);
            mediaSession.release();
            // The callback is dropped only together with a session created here, since it was
            // built for that session.
            callback = null;
        }
        // The field is cleared even for an app-owned session, so the app keeps its object but this
        // class stops writing to it.
        mediaSession = null;
        // Clearing the token stops the Cast MediaManager from pointing at a session that is
        // released or no longer tracked here.
        if (CastReceiverContext.getInstance() != null) {
            CastReceiverContext.getInstance().getMediaManager().setSessionCompatToken(null);
        }

        super.resetPlayerAdapter(shouldClearVideo);
    }

    /**
     * Playback actions advertised on a media session created here.
     */
    public long getPlaybackActions() {
        // Six flags ORed into one bitmask; an app-owned session keeps the actions from its own
        // playback state instead, and the rewind and fast-forward handlers re-apply this mask
        // after each step.
        return PlaybackStateCompat.ACTION_STOP |
                PlaybackStateCompat.ACTION_PAUSE |
                PlaybackStateCompat.ACTION_PLAY |
                PlaybackStateCompat.ACTION_REWIND |
                PlaybackStateCompat.ACTION_FAST_FORWARD |
                PlaybackStateCompat.ACTION_SEEK_TO;
    }

    /**
     * Updates media session with video information and activates the media session.
     *
     * @param videoInfo video info to show on the media session
     */
    public final void updateMediaSession(VideoInfo videoInfo) {

        // Cast receiver context may not be initialized yet
        if (CastReceiverContext.getInstance() == null) {
            Logger.v(LOG_TAG, "CastReceiverContext is not initialized");
            return;
        }

        // Ignore update, since the senders are not active
        if (!sendersActive) {
            Logger.v(LOG_TAG, "Senders not active, ignore broadcasting message");
            return;
        }

        // A held session is reused as it is, whether the app supplied it or an earlier call
        // created it.
        if (mediaSession == null) {
            Logger.v(LOG_TAG, "Creating MediaSession for video " + (videoInfo != null ? videoInfo.getTitle() : null));

            // Created with the extension's context; appOwnsSession is cleared so the teardown
            // paths know they must release it.
            mediaSession = new MediaSessionCompat(this.context, LOG_TAG);

            callback = new MediaSessionCallback(mediaSession);
            appOwnsSession = false;
        } else {
            Logger.v(LOG_TAG, "App set MediaSession for video " + (videoInfo != null ? videoInfo.getTitle() : null));
        }

        MediaManager mediaManager = CastReceiverContext.getInstance().getMediaManager();
        // The token is handed over on every call, so Cast follows whichever session the field
        // currently holds.
        mediaManager.setSessionCompatToken(mediaSession.getSessionToken());

        // MediaInfo is copied only for a video, and when the manager exposes a media info modifier.
        if (videoInfo != null && mediaManager.getMediaStatusModifier().getMediaInfoModifier() != null) {
            // Converts the video info with CastMessageConverter and loads it into the media info
            // modifier, so the broadcast at the end of this method carries it.
            MediaInfo mediaInfo = new CastMessageConverter().toMediaInfo(videoInfo);
            Logger.v(LOG_TAG, "Setting MediaInfo " + mediaInfo);
            mediaManager.getMediaStatusModifier()
                    .getMediaInfoModifier()
                    .setDataFromMediaInfo(mediaInfo);
        }

        if (videoInfo != null) {
            // Title, subtitle and image URL come from the video info; no duration is set here, it
            // arrives later with status messages.
            MediaMetadataCompat mediaMetadataCompat =
                    new MediaMetadataCompat.Builder()
                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, videoInfo.getTitle())
                            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, videoInfo.getSubtitle())
                            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, videoInfo.getImageURL())
                            .build();

            mediaSession.setMetadata(mediaMetadataCompat);
        }

        // Each new video starts as buffering at position 0 until a video status message reports
        // the real state and position.
        setPlaybackState(PlaybackStateCompat.STATE_BUFFERING, 0);

        if (!appOwnsSession) {
            // Only a media session created here is activated here
            Logger.v(LOG_TAG, "Activating the media session and broadcasting the status");
            mediaSession.setCallback(callback);
            mediaSession.setActive(true);
        }

        // Broadcast last so Cast receives the token, media info and state set above in one status
        // update.
        mediaManager.broadcastMediaStatus();
    }

    /**
     * Called from send for each status message with a non-empty status; does nothing until
     * updateMediaSession has produced a session.
     */
    public final void updateMediaSessionFromStatus(VideoStatusMessage statusMessage) {
        if (CastReceiverContext.getInstance() == null ||
            CastReceiverContext.getInstance().getMediaManager() == null) {
            return;
        }

        if (mediaSession == null) {
            Logger.i(LOG_TAG, "Trying to update MediaSession when it is not created yet");
            return;
        }

        {
            // For example a status of PAUSED_BY_AD gives STATE_PAUSED, reported at the position
            // the message carries.
            int state = mapVideoStatusToState(statusMessage);

            setPlaybackState(state, statusMessage.getVideoPosition());

            // Metadata is rebuilt whole from the status message, replacing what updateMediaSession
            // set, and adds the duration that onFastForward reads to cap its seek.
            MediaMetadataCompat mediaMetadataCompat =
                    new MediaMetadataCompat.Builder()
                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, statusMessage.getTitle())
                            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, statusMessage.getSubTitle())
                            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, statusMessage.getImageURL())
                            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, statusMessage.getVideoDuration())
                            .build();

            mediaSession.setMetadata(mediaMetadataCompat);
        }

        {
            // Update the active text track
            SyncTextTrackStatus textTrackStatus = statusMessage.getClosedCaptions();
            if (textTrackStatus != null) {
                SyncTextTrack activeTrack = textTrackStatus.getCurrentTextTrack();
                // Only the current track is marked active; with no captions status or no current
                // track, the active track IDs held by Cast are left as they were.
                if (activeTrack != null) {
                    Logger.v(LOG_TAG, "Updating active track " + activeTrack.getLanguageCode());

                    CastReceiverContext.getInstance()
                            .getMediaManager()
                            .getMediaStatusModifier()
                            .getMediaTracksModifier().setActiveTrackIds(new long[]{activeTrack.getTrackId()});
                }
            }

            Logger.v(LOG_TAG, "Broadcasting videoStatus " + statusMessage.getVideoStatus());
            // Broadcast on every status message, even when no track changed, so Cast status
            // follows each playback update.
            CastReceiverContext.getInstance()
                    .getMediaManager()
                    .broadcastMediaStatus();
        }
    }

    /**
     * Maps from Belsario video status to a {@link PlaybackStateCompat} state.
     * @param statusMessage status message carrying the video status
     * @return state
     */
    public final int mapVideoStatusToState(VideoStatusMessage statusMessage) {
        // Any status not listed, including unknown ones, maps to playing.
        int state = PlaybackStateCompat.STATE_PLAYING;
        // FINISHED, ZOMBIED and INTERRUPTED all collapse into the stopped state, so controllers
        // cannot tell them apart.
        switch (statusMessage.getVideoStatus()) {
            case "PAUSED_BY_USER":
            case "PAUSED_BY_AD":
                state = PlaybackStateCompat.STATE_PAUSED;
                break;
            case "BUFFERING":
            case "LOADING":
                state = PlaybackStateCompat.STATE_BUFFERING;
                break;
            case "FINISHED":
            case "ZOMBIED":
            case "INTERRUPTED":
                state = PlaybackStateCompat.STATE_STOPPED;
                break;
            case "FAILED":
                state = PlaybackStateCompat.STATE_ERROR;
                break;
        }

        return state;
    }

    /**
     * Writes a new playback state to the held session; callers must make sure mediaSession is
     * non-null, as updateMediaSession and updateMediaSessionFromStatus do before calling.
     */
    public final void setPlaybackState(int mediaStatus, long position) {
        if (appOwnsSession) {
            // Derive the new state from the app's current playback state, keeping its actions,
            // speed, queue item, buffered position, custom actions and extras
            PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();

            // The app's current state is read through the framework session's controller; if any
            // link in that chain is missing, a warning is logged and the session's state stays
            // unchanged.
            Object mediaSessionObject = mediaSession.getMediaSession();
            if (mediaSessionObject instanceof MediaSession) {
                MediaController mediaController = ((MediaSession) mediaSessionObject).getController();
                if (mediaController != null) {
                    PlaybackState playbackState = mediaController.getPlaybackState();
                    if (playbackState != null) {
                        PlaybackStateCompat playbackStateCompat =
                                PlaybackStateCompat.fromPlaybackState(playbackState);
                        if (playbackStateCompat != null) {
                            builder.setActions(playbackStateCompat.getActions());

                            // The app's speed is kept and the update time is elapsedRealtime, so
                            // controllers can extrapolate the position from this moment at that
                            // speed.
                            builder.setState(mediaStatus, position, playbackStateCompat.getPlaybackSpeed(),
                                    SystemClock.elapsedRealtime());
                            builder.setActiveQueueItemId(playbackStateCompat.getActiveQueueItemId());
                            builder.setBufferedPosition(playbackStateCompat.getBufferedPosition());

                            List<PlaybackStateCompat.CustomAction> customActions = playbackStateCompat.getCustomActions();
                            if (customActions != null && !customActions.isEmpty()) {
                                for (PlaybackStateCompat.CustomAction action : customActions) {
                                    builder.addCustomAction(action);
                                }
                            }

                            Bundle extras = playbackStateCompat.getExtras();
                            if (extras != null) {
                                builder.setExtras(extras);
                            }

                            // The app's error code and message are carried over only when the new
                            // state is an error; any other state is built without them.
                            if (mediaStatus == PlaybackStateCompat.STATE_ERROR) {
                                builder.setErrorMessage(
                                        playbackStateCompat.getErrorCode(), playbackStateCompat.getErrorMessage());
                            }
                            mediaSession.setPlaybackState(builder.build());
                        } else {
                            Logger.w(LOG_TAG, "PlaybackStateCompat created out of PlaybackState is null");
                        }
                    } else {
                        Logger.w(LOG_TAG, "PlaybackState from MediaController is null");
                    }
                } else {
                    Logger.w(LOG_TAG, "MediaController from MediaSession is null");
                }
            } else {
                Logger.w(LOG_TAG, "Framework MediaSession object from MediaSessionCompat is not valid - mediaSessionObject = " + mediaSessionObject);
            }
        } else {
            // A session created here always reports speed 1 and the fixed action set from
            // getPlaybackActions.
            PlaybackStateCompat.Builder playbackStateBuilder = new PlaybackStateCompat.Builder().setState(mediaStatus, position, 1)
                    .setActions(getPlaybackActions());
            mediaSession.setPlaybackState(playbackStateBuilder.build());
        }
    }

    /**
     * Handles transport controls on a session created by updateMediaSession, turning play, pause,
     * seek and stop into sync messages built from the extension's current video info.
     */
    public class MediaSessionCallback extends MediaSessionCompat.Callback {

        /**
         * Always the enclosing instance, set in the constructor.
         */
        public final ProxyMediaSessionExtension extension;
        public final MediaSessionCompat session;

        // Set Skip steps for Rewind/FastForward
        public static final int REWIND_STEP_MS = 10 * 1000;
        /**
         * Both steps are 10 000 ms, so rewind and fast forward move ten seconds per press before
         * clamping.
         */
        public static final int FAST_FORWARD_STEP_MS = 10 * 1000;

        public MediaSessionCallback(MediaSessionCompat session) {
            this.extension = ProxyMediaSessionExtension.this;
            this.session = session;
        }

        @Override
        public void onPlay() {
            super.onPlay();

            Logger.v(LOG_TAG, "BelsarioMediaSessionCallback onPlay");

            // Without video info there is nothing to build a message from, so the press is
            // ignored; onPause, onSeekTo and onStop use the same guard.
            VideoInfo videoInfo = extension.getVideoInfo();
            if (videoInfo != null) {
                PlayMessage message = new PlayFactory().buildPlay(videoInfo);
                extension.onReceive(message);
            }
        }

        @Override
        public void onPause() {
            super.onPause();

            Logger.v(LOG_TAG, "BelsarioMediaSessionCallback onPause");

            VideoInfo videoInfo = extension.getVideoInfo();
            if (videoInfo != null) {
                PauseMessage message = new PauseFactory().buildPause(videoInfo);
                extension.onReceive(message);
            }
        }

        /**
         * Rewind is not sent as its own message; transport controls deliver the seek below to this
         * callback's onSeekTo, which builds the SeekMessage.
         */
        public void onRewind() {
            MediaControllerCompat.TransportControls
                    transportControls = session.getController().getTransportControls();

            // Do not seek before one second into the content
            long newPosition =
                    Math.max(session.getController().getPlaybackState().getPosition() - REWIND_STEP_MS,
                            1000);

            // For example at 25 000 ms the target is 15 000 ms, while at 5 000 ms the raw target
            // of -5 000 ms is raised to 1 000 ms.
            Logger.v(LOG_TAG, "BelsarioMediaSessionCallback onRewind adjusted seek position " + (newPosition / 1000));

            // The session state is updated first with the current state and the new position, so
            // the session shows the target position before the seek arrives in onSeekTo.
            PlaybackStateCompat.Builder playbackStateBuilder = new PlaybackStateCompat.Builder()
                    .setState(session.getController().getPlaybackState().getState(),
                            newPosition, 1)
                    .setActions(extension.getPlaybackActions());
            session.setPlaybackState(playbackStateBuilder.build());

            transportControls.seekTo(newPosition);
        }

        public void onFastForward() {
            MediaControllerCompat.TransportControls
                    transportControls = session.getController().getTransportControls();

            // Position comes from the session's own state and duration from the metadata last set
            // by updateMediaSessionFromStatus.
            long currentPosition = session.getController().getPlaybackState().getPosition();
            long duration = session.getController().getMetadata().getLong(MediaMetadataCompat.METADATA_KEY_DURATION);

            // Do not seek beyond the end of the content. Also, put a 2 second buffer at
            // the end. An unknown duration (0) sets no end.
            long newPosition = currentPosition + FAST_FORWARD_STEP_MS;
            // For example at 50 000 ms with a 55 000 ms duration the target of 60 000 ms is capped
            // at 53 000 ms; with duration 0 it stays 60 000 ms.
            if (duration > 0) {
                newPosition = Math.min(newPosition, duration - 2000);
            }

            Logger.v(LOG_TAG, "BelsarioMediaSessionCallback onFastForward adjusted seek position " + (newPosition / 1000) + " duration " + duration);

            PlaybackStateCompat.Builder playbackStateBuilder = new PlaybackStateCompat.Builder()
                    .setState(session.getController().getPlaybackState().getState(),
                            newPosition, 1)
                    .setActions(extension.getPlaybackActions());
            session.setPlaybackState(playbackStateBuilder.build());

            // As with rewind, the seek reaches onSeekTo, which sends the actual sync message.
            transportControls.seekTo(newPosition);
        }

        @Override
        public void onSeekTo(long position) {
            super.onSeekTo(position);

            Logger.v(LOG_TAG, "BelsarioMediaSessionCallback onSeekTo " + (position / 1000));

            VideoInfo videoInfo = extension.getVideoInfo();
            if (videoInfo != null) {
                // The position is passed on in milliseconds, as the controller delivers it.
                SeekMessage message = new SeekFactory().buildSeek(videoInfo, position);
                extension.onReceive(message);
            }
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();

            // Skip commands are only logged and produce no message; getPlaybackActions does not
            // advertise them either.
            Log.d(LOG_TAG, "BelsarioMediaSessionCallback onSkipToNext");
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();

            Log.d(LOG_TAG, "BelsarioMediaSessionCallback onSkipToPrevious");
        }

        @Override
        public void onStop() {
            super.onStop();

            VideoInfo videoInfo = extension.getVideoInfo();
            if (videoInfo != null) {
                // The stop reason is the debug string for a stop by the user.
                StopMessage stopMessage = new StopFactory().buildStop(videoInfo, BelsarioStatusCodes.debugString(BelsarioStatusCodes.USER_INVOKED_STOP));
                extension.onReceive(stopMessage);
            }

            Log.d(LOG_TAG, "BelsarioMediaSessionCallback onStop");
        }
    }
}
