// Stand-in for the Cast SDK class MediaLoadRequestData, written for this project's build and tests.
package com.google.android.gms.cast;

import androidx.annotation.Nullable;

/**
 * A sender's request to load a media item, starting at a position.
 */
public class MediaLoadRequestData {

    private final MediaInfo mediaInfo;
    private final long currentTime;

    private MediaLoadRequestData(Builder builder) {
        mediaInfo = builder.mediaInfo;
        currentTime = builder.currentTime;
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

    public static class Builder {

        private MediaInfo mediaInfo;
        private long currentTime;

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

        public MediaLoadRequestData build() {
            return new MediaLoadRequestData(this);
        }
    }
}
