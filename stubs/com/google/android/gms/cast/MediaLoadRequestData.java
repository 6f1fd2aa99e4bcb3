// Stand-in for the Cast SDK class MediaLoadRequestData, written for this project's build and tests.
package com.google.android.gms.cast;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * A sender's request to load a media item, starting at a position.
 */
public class MediaLoadRequestData {

    private final MediaInfo mediaInfo;
    private final long currentTime;
    private final JSONObject customData;

    private MediaLoadRequestData(Builder builder) {
        mediaInfo = builder.mediaInfo;
        currentTime = builder.currentTime;
        customData = builder.customData;
    }

    @Nullable
    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /**
     * The start position in milliseconds.
     */
    public long getCurrentTime() {
        return currentTime;
    }

    @Nullable
    public JSONObject getCustomData() {
        return customData;
    }

    @Override
    public String toString() {
        return "MediaLoadRequestData{mediaInfo=" + mediaInfo + ", currentTime=" + currentTime
                + ", customData=" + customData + "}";
    }

    public static class Builder {

        private MediaInfo mediaInfo;
        private long currentTime;
        private JSONObject customData;

        public Builder setMediaInfo(MediaInfo mediaInfo) {
            this.mediaInfo = mediaInfo;
            return this;
        }

        /**
         * @param currentTime start position in milliseconds
         */
        public Builder setCurrentTime(long currentTime) {
            this.currentTime = currentTime;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            this.customData = customData;
            return this;
        }

        public MediaLoadRequestData build() {
            return new MediaLoadRequestData(this);
        }
    }
}
