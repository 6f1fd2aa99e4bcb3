// Stand-in for the Cast SDK class MediaCommandCallback, written for this project's build and tests.
package com.google.android.gms.cast.tv.media;

import androidx.annotation.Nullable;

import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.RequestData;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

/**
 * Handles a sender's media commands. Each method, unless overridden, accepts the command and
 * does nothing.
 */
public class MediaCommandCallback {

    public Task<Void> onPlay(@Nullable String senderId, RequestData requestData) {
        return Tasks.forResult(null);
    }

    public Task<Void> onPause(@Nullable String senderId, RequestData requestData) {
        return Tasks.forResult(null);
    }

    public Task<Void> onSeek(@Nullable String senderId, SeekRequestData seekData) {
        return Tasks.forResult(null);
    }

    public Task<Void> onSelectTracksByType(@Nullable String senderId, int type, List<MediaTrack> mediaTracks) {
        return Tasks.forResult(null);
    }

    public Task<Void> onSetTextTrackStyle(@Nullable String senderId, TextTrackStyle textTrackStyle) {
        return Tasks.forResult(null);
    }

    public Task<Void> onStop(@Nullable String senderId, RequestData requestData) {
        return Tasks.forResult(null);
    }
}
