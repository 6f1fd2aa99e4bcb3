// Stand-in for the Cast SDK class MediaTrack, written for this project's build and tests.
package com.google.android.gms.cast;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import org.json.JSONObject;

import java.util.Locale;

/**
 * A text, audio or video track of a media item. The type and subtype numbers are the same as
 * tv.belsario.screen.api.messages.VideoTrackInfo's.
 */
public class MediaTrack {

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_VIDEO = 3;

    public static final int SUBTYPE_UNKNOWN = -1;
    public static final int SUBTYPE_NONE = 0;
    public static final int SUBTYPE_SUBTITLES = 1;
    public static final int SUBTYPE_CAPTIONS = 2;
    public static final int SUBTYPE_DESCRIPTIONS = 3;
    public static final int SUBTYPE_CHAPTERS = 4;
    public static final int SUBTYPE_METADATA = 5;

    private final long id;
    private final int type;
    private final String contentId;
    private final String contentType;
    private final String language;
    private final String name;
    private final int subtype;
    private final JSONObject customData;

    private MediaTrack(Builder builder) {
        id = builder.id;
        type = builder.type;
        contentId = builder.contentId;
        contentType = builder.contentType;
        language = builder.language;
        name = builder.name;
        subtype = builder.subtype;
        customData = builder.customData;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    @Nullable
    public String getContentId() {
        return contentId;
    }

    @Nullable
    public String getContentType() {
        return contentType;
    }

    /**
     * The language as the tag it was set with, e.g. "en" or "pt-BR".
     */
    @Nullable
    public String getLanguage() {
        return language;
    }

    /**
     * The language as a Locale made from its tag, or null when no language is set.
     */
    @Nullable
    public Locale getLanguageLocale() {
        if (TextUtils.isEmpty(language)) {
            return null;
        }
        return Locale.forLanguageTag(language);
    }

    @Nullable
    public String getName() {
        return name;
    }

    public int getSubtype() {
        return subtype;
    }

    @Nullable
    public JSONObject getCustomData() {
        return customData;
    }

    @Override
    public String toString() {
        return "MediaTrack{id=" + id + ", type=" + type + ", subtype=" + subtype
                + ", name=" + name + ", language=" + language
                + ", contentId=" + contentId + ", contentType=" + contentType + "}";
    }

    public static class Builder {

        private final long id;
        private final int type;
        private String contentId;
        private String contentType;
        private String language;
        private String name;
        private int subtype = SUBTYPE_NONE;
        private JSONObject customData;

        /**
         * @throws IllegalArgumentException when type is negative
         */
        public Builder(long id, int type) throws IllegalArgumentException {
            // Only negative types are refused, so a type above TYPE_VIDEO is accepted here, unlike
            // the Cast SDK, which throws IllegalArgumentException for a type that is not one of
            // its TYPE_ constants.
            if (type < 0) {
                throw new IllegalArgumentException("invalid track type " + type);
            }
            this.id = id;
            this.type = type;
        }

        public Builder setContentId(String contentId) {
            this.contentId = contentId;
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            this.customData = customData;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        /**
         * @throws IllegalArgumentException when subtype is outside SUBTYPE_UNKNOWN..SUBTYPE_METADATA
         */
        public Builder setSubtype(int subtype) throws IllegalArgumentException {
            if (subtype < SUBTYPE_UNKNOWN || subtype > SUBTYPE_METADATA) {
                throw new IllegalArgumentException("invalid track subtype " + subtype);
            }
            this.subtype = subtype;
            return this;
        }

        public MediaTrack build() {
            return new MediaTrack(this);
        }
    }
}
