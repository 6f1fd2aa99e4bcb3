// Stand-in for the Cast SDK class MediaInfo, written for this project's build and tests.
package com.google.android.gms.cast;

import androidx.annotation.Nullable;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A media item as a sender describes it: content id or URL, stream and content type, metadata,
 * custom data and tracks.
 */
public class MediaInfo {

    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private final String contentId;
    private final String contentUrl;
    private final int streamType;
    private final String contentType;
    private final MediaMetadata metadata;
    private final JSONObject customData;
    private final List<MediaTrack> mediaTracks;

    private MediaInfo(Builder builder) {
        contentId = builder.contentId;
        contentUrl = builder.contentUrl;
        streamType = builder.streamType;
        contentType = builder.contentType;
        metadata = builder.metadata;
        customData = builder.customData;
        mediaTracks = builder.mediaTracks;
    }

    public String getContentId() {
        return contentId;
    }

    @Nullable
    public String getContentUrl() {
        return contentUrl;
    }

    public int getStreamType() {
        return streamType;
    }

    @Nullable
    public String getContentType() {
        return contentType;
    }

    @Nullable
    public MediaMetadata getMetadata() {
        return metadata;
    }

    @Nullable
    public JSONObject getCustomData() {
        return customData;
    }

    /**
     * The tracks, or null when none were set.
     */
    @Nullable
    public List<MediaTrack> getMediaTracks() {
        return mediaTracks;
    }

    @Override
    public String toString() {
        return "MediaInfo{contentId=" + contentId + ", contentUrl=" + contentUrl
                + ", streamType=" + streamType + ", contentType=" + contentType
                + ", metadata=" + metadata + ", customData=" + customData
                + ", mediaTracks=" + mediaTracks + "}";
    }

    public static class Builder {

        private final String contentId;
        private String contentUrl;
        private int streamType = STREAM_TYPE_BUFFERED;
        private String contentType;
        private MediaMetadata metadata;
        private JSONObject customData;
        private List<MediaTrack> mediaTracks;

        public Builder(String contentId) {
            this.contentId = contentId;
        }

        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        /**
         * Any int is kept here, unlike the Cast SDK, which throws IllegalArgumentException for a
         * stream type that is not one of its STREAM_TYPE_ constants.
         */
        public Builder setStreamType(int streamType) {
            this.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            this.metadata = metadata;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            this.customData = customData;
            return this;
        }

        /**
         * Keeps a copy of the list; null leaves the media info without tracks.
         */
        public Builder setMediaTracks(List<MediaTrack> mediaTracks) {
            this.mediaTracks = mediaTracks == null ? null
                    : Collections.unmodifiableList(new ArrayList<>(mediaTracks));
            return this;
        }

        public MediaInfo build() {
            return new MediaInfo(this);
        }
    }
}
