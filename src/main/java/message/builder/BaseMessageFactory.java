/*
 * Shared base for the message builders in this package. Each apply method wraps the given
 * VideoInfoMessage in a new VideoInfoMessageWrapper and copies one source into it: a Cast
 * MediaInfo, a VideoInfo or a list of MediaTrack. Subclasses create a message first and then call
 * these to fill it.
 */
package message.builder;

import androidx.annotation.NonNull;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaTrack;

import java.util.List;

import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.sync.message.VideoInfoMessage;

import app.sync.VideoInfoMessageWrapper;

public class BaseMessageFactory {

    public void applyMediaInfo(@NonNull VideoInfoMessage videoInfoMessage, @NonNull MediaInfo mediaInfo) {
        VideoInfoMessageWrapper wrapper = new VideoInfoMessageWrapper(videoInfoMessage);
        wrapper.copyFromMediaInfo(mediaInfo);
    }

    public void applyVideoInfo(@NonNull VideoInfoMessage videoInfoMessage, @NonNull VideoInfo videoInfo) {
        VideoInfoMessageWrapper wrapper = new VideoInfoMessageWrapper(videoInfoMessage);
        wrapper.copyFromVideoInfo(videoInfo);
    }

    /**
     * Tracks are applied by a separate call so that a builder such as ClosedCaptionsFactory can
     * add them after the video info.
     */
    public void applyTracks(@NonNull VideoInfoMessage videoInfoMessage, @NonNull List<MediaTrack> tracks) {
        VideoInfoMessageWrapper wrapper = new VideoInfoMessageWrapper(videoInfoMessage);
        wrapper.copyMediaTracks(tracks);
    }
}
