/*
 * Converts between the sync-layer VideoInfoMessage it wraps and other shapes: the screen API
 * VideoInfo, a Cast MediaInfo, and Cast MediaTrack lists. The wrapped message is the shared state.
 * toVideoInfo and getTracks read it into new objects, while the copyFrom methods and
 * copyMediaTracks write into it in place. Track conversion has a list helper and a per-track
 * helper for each direction, and each per-track helper substitutes English when the source
 * language is null.
 */
package app.sync;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.messages.VideoTrackInfo;
import tv.belsario.sync.message.VideoInfoMessage;
import tv.belsario.utils.Logger;

/**
 * Wrapper class to convert the {@link VideoInfoMessage} to {@link VideoInfo} and vice versa.
 */
@SuppressLint("LongLogTag")
public class VideoInfoMessageWrapper {

    public static final String TAG = "VZBSDK_VideoInfoMessageWrapper";

    @NonNull
    public final VideoInfoMessage message;

    /**
     * Creates object with {@link VideoInfoMessage}.
     *
     * @param message a reference to messages object.
     */
    public VideoInfoMessageWrapper(@NonNull VideoInfoMessage message) {
        // Keeps the reference rather than a copy, so the copy methods change the same message
        // object the caller passed in.
        this.message = message;
    }

    /**
     * Returns the message object as a VideoInfo
     *
     * @return a VideoInfo object
     */
    public VideoInfo toVideoInfo() {
        // Builds a new VideoInfo on every call by copying each scalar field one to one.
        VideoInfo result = new VideoInfo();
        result.setGUID(message.getGUID());
        result.setLUID(message.getLUID());
        result.setTitle(message.getTitle());
        result.setSubtitle(message.getSubTitle());
        result.setDescription(message.getVideoDescription());
        result.setImageURL(message.getImageURL());
        result.setVideoURL(message.getVideoURL());
        result.setLive(message.isLive());
        result.setProtocolType(message.getProtocolType());
        result.setCustomMetadata(message.getCustomMetadata());
        result.setCustomStreamInfo(message.getCustomStreamInfo());
        result.setDrmType(message.getDrmType());
        result.setDrmLicenseURL(message.getDrmLicenseURL());
        result.setDrmCustomData(message.getDrmCustomData());

        // add tracks
        if (message.getTracks() != null) {
            // When the message has null tracks, the result's tracks are left unset rather than
            // given an empty list.
            result.setTracks(messageTracksToScreen(message.getTracks()));
        }
        return result;
    }

    /**
     * Returns list of aggregated tracks, if any, for the media object. Returns null if it is not
     * set.
     *
     * @return a list of aggregated {@link VideoTrackInfo}
     */
    @Nullable
    public List<VideoTrackInfo> getTracks() {
        // Preserves the difference between absent and empty: null message tracks give null, while
        // an empty list gives a new empty list.
        List<VideoTrackInfo> tracks = null;

        if (message.getTracks() != null) {
            tracks = messageTracksToScreen(message.getTracks());
        }

        return tracks;
    }

    /**
     * Copies the MediaInfo object received from GMS into the internal message object
     *
     * @param mediaInfo a media info object to be converted
     */
    public void copyFromMediaInfo(@NonNull MediaInfo mediaInfo) {
        Log.v(TAG, "copy media info to video info message");
        final MediaMetadata metadata = mediaInfo.getMetadata();
        // Fields are written one after another, so an exception partway through leaves the message
        // partly updated with the new values and partly with the old, and the error is only
        // logged.
        try {
            if (mediaInfo.getCustomData() != null) {
                // GUID and LUID are only assigned when custom data exists; otherwise the message
                // keeps its previous values.
                message.setGUID(mediaInfo.getCustomData().optString("guid"));
                // The LUID is read from its own "luid" key, falling back to the GUID; optString
                // gives an empty string when the key is absent.
                message.setLUID(mediaInfo.getCustomData().optString("luid", mediaInfo.getCustomData().optString("guid")));
            }

            if (metadata != null) {
                message.setTitle(metadata.getString(MediaMetadata.KEY_TITLE));
                message.setSubTitle(metadata.getString(MediaMetadata.KEY_SUBTITLE));

                // Only the first image is used.
                if (metadata.getImages().size() > 0) {
                    // Only runs when the image list is non-empty, so with no images the previous
                    // image URL is kept.
                    message.setImageURL(metadata.getImages().get(0).getUrl().toString());
                }
            }

            String url = mediaInfo.getContentId();
            if (mediaInfo.getContentUrl() != null) {
                // The content URL wins whenever it is non-null; the content ID is used as the
                // video URL only when no content URL is set.
                url = mediaInfo.getContentUrl();
            }
            message.setVideoURL(url);
            // Only STREAM_TYPE_LIVE maps to live; any other stream type sets the flag to false.
            message.setIsLive(mediaInfo.getStreamType() == MediaInfo.STREAM_TYPE_LIVE);

            message.setProtocolType(mediaInfo.getContentType());

            if (mediaInfo.getCustomData() != null) {
                // Runs after the scalar fields, so custom metadata, stream info and DRM values
                // from custom data replace what was set before.
                applyCustomData(mediaInfo.getCustomData());
            }

            //Copy media tracks
            final List<tv.belsario.sync.message.VideoTrackInfo> tracks = new ArrayList<>();
            if (mediaInfo.getMediaTracks() != null) {
                for (MediaTrack track : mediaInfo.getMediaTracks()) {
                    tracks.add(mediaTrackToMessage(track));
                }
            }
            // Always replaces the message tracks, with an empty list when the media has no tracks,
            // unlike copyFromVideoInfo, which keeps the old tracks when the source has none.
            message.setTracks(tracks);
        } catch (Exception ex) {
            Logger.e(TAG, "Exception occurred while converting MediaLoadRequest to VideoInfo", ex);
        }
    }

    /**
     * Copies VideoInfo object to the internal message object
     *
     * @param videoInfo an info object to copy
     */
    public void copyFromVideoInfo(@NonNull VideoInfo videoInfo) {
        // No try block here, so every scalar field is overwritten, including with nulls from the
        // source.
        message.setGUID(videoInfo.getGUID());
        message.setLUID(videoInfo.getLUID());
        message.setTitle(videoInfo.getTitle());
        message.setSubTitle(videoInfo.getSubtitle());
        message.setVideoDescription(videoInfo.getDescription());
        message.setImageURL(videoInfo.getImageURL());
        message.setVideoURL(videoInfo.getVideoURL());
        message.setIsLive(videoInfo.isLive());
        message.setProtocolType(videoInfo.getProtocolType());
        message.setCustomMetadata(videoInfo.getCustomMetadata());
        message.setCustomStreamInfo(videoInfo.getCustomStreamInfo());
        message.setDrmType(videoInfo.getDrmType());
        message.setDrmLicenseURL(videoInfo.getDrmLicenseURL());
        message.setDrmCustomData(videoInfo.getDrmCustomData());

        // copy video tracks
        if (videoInfo.getTracks() != null) {
            List<tv.belsario.sync.message.VideoTrackInfo> tracks = screenTracksToMessages(videoInfo.getTracks());
            message.setTracks(tracks);
        }
    }

    /**
     * Copies MediaTrack objects to the internal message object
     *
     * @param mediaTracks a list of media tracks to copy
     */
    public void copyMediaTracks(@NonNull List<MediaTrack> mediaTracks) {
        // Replaces the message tracks entirely; an empty input list clears them.
        List<tv.belsario.sync.message.VideoTrackInfo> tracks = new ArrayList<>();
        for (MediaTrack track : mediaTracks) {
            tracks.add(mediaTrackToMessage(track));
        }
        message.setTracks(tracks);
    }

    @Override
    @NonNull
    public String toString() {
        // Builds a full VideoInfo, including converted tracks, on every call.
        return toVideoInfo().toString();
    }

    @NonNull
    public final List<VideoTrackInfo> messageTracksToScreen(@NonNull List<tv.belsario.sync.message.VideoTrackInfo> messageTracks) {
        // Preserves the input order, one output track per input track.
        List<VideoTrackInfo> screenTracks = new ArrayList<>();
        for (tv.belsario.sync.message.VideoTrackInfo messageTrack : messageTracks) {
            screenTracks.add(messageTrackToScreen(messageTrack));
        }
        return screenTracks;
    }

    @NonNull
    public final VideoTrackInfo messageTrackToScreen(@NonNull tv.belsario.sync.message.VideoTrackInfo messageTrack) {
        // setLanguage is called twice and the later call wins, so a null language becomes
        // Locale.ENGLISH.getLanguage(), which is "en", and any other language passes through
        // unchanged.
        return new VideoTrackInfo.Builder(messageTrack.getId(), messageTrack.getType())
            .setContentId(messageTrack.getContentId())
            .setContentType(messageTrack.getContentType())
            .setLanguage(messageTrack.getLanguage())
            .setName(messageTrack.getName())
            .setLanguage(messageTrack.getLanguage() != null ? messageTrack.getLanguage() : Locale.ENGLISH.getLanguage())
            .setSubtype(messageTrack.getSubtype())
            .setCustomData(messageTrack.getCustomData())
            .build();
    }

    /**
     * Each of the three keys is handled independently, and optJSONObject yields null for a missing
     * key or a non-object value, so only the sections present overwrite the message. Inside
     * drmInfo, optString returns an empty string for a missing key, so a drmInfo without drmType
     * still sets the type to an empty string.
     */
    public final void applyCustomData(@NonNull JSONObject customData) {
        //Copy custom metadata
        try {
            final JSONObject customMetadata = customData.optJSONObject("customMetadata");
            if (customMetadata != null) {
                message.setCustomMetadata(customMetadata);
            }
            final JSONObject customStreamInfo = customData.optJSONObject("customStreamInfo");
            if (customStreamInfo != null) {
                message.setCustomStreamInfo(customStreamInfo);
            }
            final JSONObject drmInfo = customData.optJSONObject("drmInfo");
            if (drmInfo != null) {
                message.setDrmType(drmInfo.optString("drmType"));
                message.setDrmLicenseURL(drmInfo.optString("drmLicenseURL"));
                message.setDrmCustomData(drmInfo.optString("drmCustomData"));
            }
        } catch (Exception ex) {
            Logger.e(TAG, "Exception occurred while appending custom data to sync message = " + message.getClass().getSimpleName(), ex);
        }
    }

    @NonNull
    public final tv.belsario.sync.message.VideoTrackInfo mediaTrackToMessage(@NonNull MediaTrack mediaTrack) {
        // The later setLanguage call uses the track's Locale and falls back to Locale.ENGLISH when
        // it is null, so that value replaces the string set just before.
        return new tv.belsario.sync.message.VideoTrackInfo.Builder(mediaTrack.getId(), mediaTrack.getType())
            .setContentId(mediaTrack.getContentId())
            .setContentType(mediaTrack.getContentType())
            .setLanguage(mediaTrack.getLanguage())
            .setName(mediaTrack.getName())
            .setLanguage(mediaTrack.getLanguageLocale() != null ? mediaTrack.getLanguageLocale() : Locale.ENGLISH)
            .setSubtype(mediaTrack.getSubtype())
            .setCustomData(mediaTrack.getCustomData())
            .build();
    }

    @NonNull
    public final List<tv.belsario.sync.message.VideoTrackInfo> screenTracksToMessages(@NonNull List<VideoTrackInfo> screenTracks) {
        // Preserves the input order, one message track per screen track.
        List<tv.belsario.sync.message.VideoTrackInfo> messageTracks = new ArrayList<>();
        for (VideoTrackInfo screenTrack : screenTracks) {
            messageTracks.add(screenTrackToMessage(screenTrack));
        }
        return messageTracks;
    }

    @NonNull
    public final tv.belsario.sync.message.VideoTrackInfo screenTrackToMessage(@NonNull VideoTrackInfo screenTrack) {
        // As in messageTrackToScreen, the later setLanguage call decides the result, turning a
        // null language into "en".
        return new tv.belsario.sync.message.VideoTrackInfo.Builder(
            screenTrack.getId(),
            screenTrack.getType())
            .setContentId(screenTrack.getContentId())
            .setContentType(screenTrack.getContentType())
            .setLanguage(screenTrack.getLanguage())
            .setName(screenTrack.getName())
            .setLanguage(screenTrack.getLanguage() != null ? screenTrack.getLanguage() : Locale.ENGLISH.getLanguage())
            .setSubtype(screenTrack.getSubtype())
            .setCustomData(screenTrack.getCustomData())
            .build();
    }
}
