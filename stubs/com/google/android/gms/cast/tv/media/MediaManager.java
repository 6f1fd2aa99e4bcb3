// Stand-in for the Cast SDK class MediaManager, written for this project's build and tests.
package com.google.android.gms.cast.tv.media;

import android.content.Context;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.Nullable;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.RequestData;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import tv.belsario.utils.Logger;

/**
 * The receiver's media side: hands senders' load and media commands to the registered
 * callbacks, and keeps the media status (media info, active tracks, media session token) that
 * {@link #broadcastMediaStatus()} sends to senders. Each broadcast is recorded as a JSONObject
 * snapshot, read back with {@link #getBroadcasts()}:
 * <pre>
 * { "contentId": ..., "title": ..., "activeTrackIds": [...], "playerState": ..., "position": ... }
 * </pre>
 * contentId and title are present when there is media info; playerState (a PlaybackStateCompat
 * state) and position (ms) when a session token is set and its session has a playback state.
 */
public class MediaManager {

    public static final String TAG = "VZBSDK_MediaManager";

    private final Context context;
    private final MediaStatusModifier mediaStatusModifier;

    private MediaLoadCommandCallback mediaLoadCommandCallback;
    private MediaCommandCallback mediaCommandCallback;
    private MediaInfo mediaInfo;
    /** Active track id to its track type (TYPE_UNKNOWN when the media info does not list it). */
    private final Map<Long, Integer> activeTracks = new LinkedHashMap<>();
    private MediaSessionCompat.Token sessionToken;
    private MediaControllerCompat sessionController;
    private final List<JSONObject> broadcasts = new ArrayList<>();

    public MediaManager(Context context) {
        this.context = context;
        this.mediaStatusModifier = new MediaStatusModifier(this);
    }

    public synchronized void setMediaLoadCommandCallback(MediaLoadCommandCallback callback) {
        mediaLoadCommandCallback = callback;
    }

    public synchronized void setMediaCommandCallback(MediaCommandCallback callback) {
        mediaCommandCallback = callback;
    }

    /**
     * Takes the request's media info as the current media info.
     */
    public synchronized void setDataFromLoad(MediaLoadRequestData request) {
        mediaInfo = request.getMediaInfo();
    }

    /**
     * The session whose playback state is broadcast; null clears it.
     */
    public synchronized void setSessionCompatToken(@Nullable MediaSessionCompat.Token token) {
        sessionToken = token;
        sessionController = token == null ? null : new MediaControllerCompat(context, token);
    }

    public MediaStatusModifier getMediaStatusModifier() {
        return mediaStatusModifier;
    }

    /**
     * Sends the current media status to senders, recorded as a snapshot.
     */
    public synchronized void broadcastMediaStatus() {
        JSONObject status = new JSONObject();
        try {
            if (mediaInfo != null) {
                status.put("contentId", mediaInfo.getContentId());
                MediaMetadata metadata = mediaInfo.getMetadata();
                if (metadata != null && metadata.getString(MediaMetadata.KEY_TITLE) != null) {
                    status.put("title", metadata.getString(MediaMetadata.KEY_TITLE));
                }
            }

            JSONArray trackIds = new JSONArray();
            for (long id : getActiveTrackIds()) {
                trackIds.put(id);
            }
            status.put("activeTrackIds", trackIds);

            PlaybackStateCompat playbackState =
                    sessionController == null ? null : sessionController.getPlaybackState();
            if (playbackState != null) {
                status.put("playerState", playbackState.getState());
                status.put("position", playbackState.getPosition());
            }
        } catch (JSONException e) {
            Logger.e(TAG, "JSONException while building the media status", e);
        }
        Logger.v(TAG, "broadcastMediaStatus " + status);
        broadcasts.add(status);
    }

    // ---- state changes from the modifiers ----

    synchronized void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    synchronized void setActiveTracksByType(int type, List<MediaTrack> tracks) {
        Iterator<Map.Entry<Long, Integer>> it = activeTracks.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue() == type) {
                it.remove();
            }
        }
        for (MediaTrack track : tracks) {
            activeTracks.put(track.getId(), type);
        }
    }

    synchronized void setActiveTrackIds(long[] trackIds) {
        activeTracks.clear();
        for (long id : trackIds) {
            activeTracks.put(id, typeOf(id));
        }
    }

    private int typeOf(long trackId) {
        if (mediaInfo != null && mediaInfo.getMediaTracks() != null) {
            for (MediaTrack track : mediaInfo.getMediaTracks()) {
                if (track.getId() == trackId) {
                    return track.getType();
                }
            }
        }
        return MediaTrack.TYPE_UNKNOWN;
    }

    // ---- getters for tests ----

    @Nullable
    public synchronized MediaSessionCompat.Token getSessionCompatToken() {
        return sessionToken;
    }

    @Nullable
    public synchronized MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public synchronized long[] getActiveTrackIds() {
        long[] ids = new long[activeTracks.size()];
        int i = 0;
        for (long id : activeTracks.keySet()) {
            ids[i++] = id;
        }
        return ids;
    }

    /**
     * @return the broadcast media statuses, oldest first
     */
    public synchronized List<JSONObject> getBroadcasts() {
        return new ArrayList<>(broadcasts);
    }

    @Nullable
    public synchronized MediaLoadCommandCallback getMediaLoadCommandCallback() {
        return mediaLoadCommandCallback;
    }

    @Nullable
    public synchronized MediaCommandCallback getMediaCommandCallback() {
        return mediaCommandCallback;
    }

    // ---- sender side, for tests: each goes to the registered callback ----

    public Task<MediaLoadRequestData> load(String senderId, MediaLoadRequestData request) {
        MediaLoadCommandCallback callback = getMediaLoadCommandCallback();
        if (callback == null) {
            return Tasks.forException(new IllegalStateException("No media load command callback registered"));
        }
        return callback.onLoad(senderId, request);
    }

    public Task<Void> play(String senderId) {
        return command(callback -> callback.onPlay(senderId, new RequestData(null)));
    }

    public Task<Void> pause(String senderId) {
        return command(callback -> callback.onPause(senderId, new RequestData(null)));
    }

    public Task<Void> seek(String senderId, SeekRequestData seekData) {
        return command(callback -> callback.onSeek(senderId, seekData));
    }

    public Task<Void> stop(String senderId) {
        return command(callback -> callback.onStop(senderId, new RequestData(null)));
    }

    public Task<Void> selectTracksByType(String senderId, int type, List<MediaTrack> tracks) {
        return command(callback -> callback.onSelectTracksByType(senderId, type, tracks));
    }

    /**
     * Runs one command on the registered callback; a failed Task when none is registered.
     */
    private Task<Void> command(Function<MediaCommandCallback, Task<Void>> call) {
        MediaCommandCallback callback = getMediaCommandCallback();
        if (callback == null) {
            return Tasks.forException(new IllegalStateException("No media command callback registered"));
        }
        return call.apply(callback);
    }
}
