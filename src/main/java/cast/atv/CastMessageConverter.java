/*
 * Translates media descriptions between the Cast receiver format and the SDK's VideoInfo in both
 * directions. toVideoInfo reads a load request's MediaInfo, its metadata, its tracks and its
 * customData JSON, which appendCustomMetadata unpacks. toMediaInfo builds a MediaInfo and writes
 * customData under the same keys ("guid", "drmInfo", "customStreamInfo", "customMetadata"), so
 * each side can read what the other writes. The track helpers convert one track at a time, with
 * toTrackType and toTrackSubtype mapping the type codes. The class keeps no per-instance state, so
 * one instance can serve any number of conversions.
 */
package cast.atv;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.messages.VideoTrackInfo;
import tv.belsario.utils.Logger;

import app.constants.AppConstants;

@SuppressLint("LongLogTag")
public class CastMessageConverter {
    public static final String TAG = "VZBSDK_GCTVConverter";

    /**
     * Returns null only when the request or its MediaInfo is null. Otherwise it returns a
     * VideoInfo, which a JSONException leaves filled only up to the step that threw.
     */
    @Nullable
    public VideoInfo toVideoInfo(MediaLoadRequestData data) {
        Log.v(TAG, "convertLoadRequestToVideo");

        if (data == null) {
            return null;
        }

        MediaInfo mediaInfo = data.getMediaInfo();
        if (mediaInfo == null) {
            return null;
        }

        MediaMetadata metadata = mediaInfo.getMetadata();

        VideoInfo videoInfo = new VideoInfo();
        // A missing "guid" leaves GUID and LUID at their defaults; the other fields are still read.
        try {
            if (mediaInfo.getCustomData() != null && mediaInfo.getCustomData().has("guid")) {
                videoInfo.setGUID(mediaInfo.getCustomData().getString("guid"));
                // The LUID comes from its own "luid" key, falling back to the "guid" key.
                videoInfo.setLUID(mediaInfo.getCustomData().optString("luid", mediaInfo.getCustomData().getString("guid")));
            }

            if (metadata!=null) {
                videoInfo.setTitle(metadata.getString(MediaMetadata.KEY_TITLE));
                videoInfo.setSubtitle(metadata.getString(MediaMetadata.KEY_SUBTITLE));

                // Only the first image is used; any further images are dropped.
                if (metadata.getImages().size() > 0) {
                    videoInfo.setImageURL(metadata.getImages().get(0).getUrl().toString());
                }
            }

            // Prefers contentUrl and falls back to contentId; for example, contentId "abc" with a
            // null contentUrl yields "abc".
            String url = mediaInfo.getContentId();

            if (mediaInfo.getContentUrl() != null) {
                url = mediaInfo.getContentUrl();
            }

            videoInfo.setVideoURL(url);
            // Only STREAM_TYPE_LIVE counts as live; buffered and other stream types give false.
            videoInfo.setLive(mediaInfo.getStreamType() == MediaInfo.STREAM_TYPE_LIVE);
            videoInfo.setProtocolType(mediaInfo.getContentType());

            // customData is unpacked only when present; the guid step above reads it separately.
            if (mediaInfo.getCustomData() != null) {
                appendCustomMetadata(videoInfo, mediaInfo.getCustomData());
            }

            // The track list is set even when the MediaInfo has no tracks, so it ends up empty
            // rather than unset.
            List<VideoTrackInfo> videoTrackInfoList = new ArrayList<>();
            if (mediaInfo.getMediaTracks() != null) {
                for (MediaTrack track : mediaInfo.getMediaTracks()) {
                    videoTrackInfoList.add(toVideoTrackInfo(track));
                }
            }
            videoInfo.setTracks(videoTrackInfoList);

        } catch (JSONException e) {
            // The exception is caught here so the caller still gets the partly filled object.
            Logger.e(TAG, "JSONException occurred while converting MediaLoadRequest to VideoInfo", e);
        }
        return videoInfo;
    }

    /**
     * Expects a non-null VideoInfo. The customData keys written here mirror those that toVideoInfo
     * and appendCustomMetadata read, except that no "luid" is written, so a round trip sets LUID
     * from "guid".
     */
    public MediaInfo toMediaInfo(VideoInfo videoInfo) {
        final int streamType = videoInfo.isLive() ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED;
        final String contentType = videoInfo.getProtocolType();

        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, videoInfo.getTitle());
        metadata.putString(MediaMetadata.KEY_SUBTITLE, videoInfo.getSubtitle());
        // An image entry, with zero width and height, is added when the video has an image URL.
        if (videoInfo.getImageURL() != null) {
            metadata.addImage(new WebImage(Uri.parse(videoInfo.getImageURL()), 0, 0));
        }

        JSONObject customData = new JSONObject();
        try {
            // The version and sender OS tags go first. JSONObject.put with a null value removes
            // the key, so a VideoInfo without a GUID produces customData with no "guid", and
            // toVideoInfo then leaves GUID unset.
            customData.put("vzbVersion", AppConstants.VERSION_NAME);
            customData.put("vzbSenderOS", "android_tv");
            customData.put("guid", videoInfo.getGUID());

            // drmInfo is written even when all its members are null, so reading it back with
            // optString yields empty strings rather than a JSONException.
            JSONObject drmInfo = new JSONObject();
            drmInfo.put("drmType", videoInfo.getDrmType());
            drmInfo.put("drmLicenseURL", videoInfo.getDrmLicenseURL());
            drmInfo.put("drmCustomData", videoInfo.getDrmCustomData());

            customData.put("drmInfo", drmInfo);
            customData.put("customStreamInfo", videoInfo.getCustomStreamInfo());
            customData.put("customMetadata", videoInfo.getCustomMetadata());
        } catch (JSONException e) {
            Logger.w(TAG, e.getLocalizedMessage());
        }

        List<MediaTrack> mediaTracks = new ArrayList<>();
        List<VideoTrackInfo> videoTracks = videoInfo.getTracks();
        if (videoTracks != null) {
            // A track whose conversion throws IllegalArgumentException is logged and skipped; the
            // remaining tracks are still added.
            for (VideoTrackInfo track : videoTracks) {
                try {
                    MediaTrack mediaTrack = toMediaTrack(track);
                    mediaTracks.add(mediaTrack);
                } catch (IllegalArgumentException e) {
                    Logger.w(TAG, e.getLocalizedMessage());
                }
            }
        }

        // The content id falls back from the video URL to the GUID, then to "UNKNOWN".
        // TextUtils.isEmpty treats null and "" alike, so URL "" with a null GUID yields "UNKNOWN".
        String contentID = videoInfo.getVideoURL();
        if (TextUtils.isEmpty(contentID)) {
            Logger.w(TAG, "Using guid as contentID because URL is empty");
            contentID = videoInfo.getGUID();

            if(TextUtils.isEmpty(contentID)) {
                Logger.w(TAG, "Using UNKNOWN as content ID because URL and GUID are empty");
                contentID = "UNKNOWN";
            }
        }

        return new MediaInfo.Builder(contentID)
                .setStreamType(streamType)
                .setContentType(contentType)
                .setMetadata(metadata)
                .setCustomData(customData)
                .setMediaTracks(mediaTracks)
                .build();
    }

    /**
     * Copies the Cast track field by field, passing Locale.ENGLISH when the track has no language
     * Locale.
     */
    public VideoTrackInfo toVideoTrackInfo(MediaTrack track) {
        return new VideoTrackInfo.Builder(track.getId(), track.getType())
                .setContentId(track.getContentId())
                .setContentType(track.getContentType())
                .setLanguage(track.getLanguage())
                .setName(track.getName())
                .setLanguage(track.getLanguageLocale() != null ? track.getLanguageLocale() : Locale.ENGLISH)
                .setSubtype(track.getSubtype())
                .setCustomData(track.getCustomData())
                .build();
    }

    /**
     * Type and subtype go through toTrackType and toTrackSubtype. The declared
     * IllegalArgumentException is what toMediaInfo catches to skip one bad track.
     */
    public MediaTrack toMediaTrack(VideoTrackInfo track) throws IllegalArgumentException {
        return new MediaTrack.Builder(track.getId(), toTrackType(track))
                .setContentId(track.getContentId())
                .setContentType(track.getContentType())
                .setCustomData(track.getCustomData())
                .setLanguage(track.getLanguage())
                .setName(track.getName())
                .setSubtype(toTrackSubtype(track))
                .build();
    }

    /**
     * Called by toVideoInfo with the MediaInfo's customData. optString gives "" for an absent
     * member, so a drmInfo object without "drmType" sets the DRM type to "" rather than null.
     */
    public final void appendCustomMetadata(VideoInfo videoInfo, JSONObject customData) {
        try {
            // A missing key leaves its own field at the default; only a missing "drmInfo" throws.
            if (customData.has("customMetadata")) videoInfo.setCustomMetadata(customData.getJSONObject("customMetadata"));
            if (customData.has("customStreamInfo")) videoInfo.setCustomStreamInfo(customData.getJSONObject("customStreamInfo"));
            // When "drmInfo" is missing the throw happens here, so custom metadata and stream info
            // set above are kept while all three DRM fields stay unset.
            videoInfo.setDrmType(customData.getJSONObject("drmInfo").optString("drmType"));
            videoInfo.setDrmLicenseURL(customData.getJSONObject("drmInfo").optString("drmLicenseURL"));
            videoInfo.setDrmCustomData(customData.getJSONObject("drmInfo").optString("drmCustomData"));
        } catch (JSONException e) {
            Logger.e(TAG, "JSONException occurred while appending custom metadata during conversion of MediaLoadRequest to VideoInfo", e);
        }
    }

    /**
     * Passes the text, audio and video codes through unchanged and turns any other value into
     * TYPE_UNKNOWN, so the builder receives one of four codes.
     */
    public final int toTrackType(VideoTrackInfo trackInfo) {
        switch(trackInfo.getType()) {
            case MediaTrack.TYPE_TEXT:
                return MediaTrack.TYPE_TEXT;
            case MediaTrack.TYPE_AUDIO:
                return MediaTrack.TYPE_AUDIO;
            case MediaTrack.TYPE_VIDEO:
                return MediaTrack.TYPE_VIDEO;
            default:
                return MediaTrack.TYPE_UNKNOWN;
        }
    }

    /**
     * Passes the seven known subtype codes through; any other value returns -1, which matches none
     * of them.
     */
    public final int toTrackSubtype(VideoTrackInfo trackInfo) {
        switch (trackInfo.getSubtype()) {
            case MediaTrack.SUBTYPE_NONE:
                return MediaTrack.SUBTYPE_NONE;
            case MediaTrack.SUBTYPE_UNKNOWN:
                return MediaTrack.SUBTYPE_UNKNOWN;
            case MediaTrack.SUBTYPE_SUBTITLES:
                return MediaTrack.SUBTYPE_SUBTITLES;
            case MediaTrack.SUBTYPE_CAPTIONS:
                return MediaTrack.SUBTYPE_CAPTIONS;
            case MediaTrack.SUBTYPE_DESCRIPTIONS:
                return MediaTrack.SUBTYPE_DESCRIPTIONS;
            case MediaTrack.SUBTYPE_METADATA:
                return MediaTrack.SUBTYPE_METADATA;
            case MediaTrack.SUBTYPE_CHAPTERS:
                return MediaTrack.SUBTYPE_CHAPTERS;
            default:
                return -1;
        }
    }
}
