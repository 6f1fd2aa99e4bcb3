/*
 * Builds a ClosedCaptionsMessage for a video and its caption tracks. The message gets a track id
 * at construction, then the video info and then the full track list through the base factory.
 */
package message.builder;

import androidx.annotation.NonNull;

import com.google.android.gms.cast.MediaTrack;

import java.util.List;

import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.sync.message.ClosedCaptionsMessage;

public class ClosedCaptionsFactory extends BaseMessageFactory {

    public ClosedCaptionsMessage buildClosedCaptions(@NonNull VideoInfo videoInfo, @NonNull List<MediaTrack> tracks) {

        String trackId = null;

        ClosedCaptionsMessage message = null;
        // Only the first track's id is used, turned into a string: tracks with ids 7 and 9 give
        // "7". An empty list leaves trackId null, so the message is built with a null id.
        if (tracks.size() > 0)
        {
            // Just pick the first track
            trackId = String.valueOf(tracks.get(0).getId());

            message = new ClosedCaptionsMessage(trackId);
        }
        else // we could have no CC tracks
        {
            message = new ClosedCaptionsMessage(trackId);
        }

        applyVideoInfo(message, videoInfo);
        applyTracks(message, tracks);

        return message;
    }
}
