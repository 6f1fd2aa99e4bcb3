package tv.belsario.screen.api.messages;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class specifies information for a text, audio, or video stream.
 */
public class VideoTrackInfo implements Parcelable {

    /**
     * Enum value specifying track type as unknown.
     */
    public static final int TYPE_UNKNOWN = 0;
    /**
     * Enum value specifying track type as text.
     */
    public static final int TYPE_TEXT = 1;
    /**
     * Enum value specifying track type as audio.
     */
    public static final int TYPE_AUDIO = 2;
    /**
     * Enum value specifying track type as video.
     */
    public static final int TYPE_VIDEO = 3;
    /**
     * Enum value specifying track subtype as unknown.
     */
    public static final int SUBTYPE_UNKNOWN = -1;
    /**
     * Enum value specifying track subtype as none.
     */
    public static final int SUBTYPE_NONE = 0;
    /**
     * Enum value specifying subtitles track subtype.
     */
    public static final int SUBTYPE_SUBTITLES = 1;
    /**
     * Enum value specifying captions track subtype.
     */
    public static final int SUBTYPE_CAPTIONS = 2;
    /**
     * Enum value specifying descriptions track subtype.
     */
    public static final int SUBTYPE_DESCRIPTIONS = 3;
    /**
     * Enum value specifying chapter track subtype.
     */
    public static final int SUBTYPE_CHAPTERS = 4;
    /**
     * Enum value specifying metadata track subtype.
     */
    public static final int SUBTYPE_METADATA = 5;

    /**
     * Identifier for the track.
     */
    private long id;

    /**
     * Content Id.
     */
    private String contentId;

    /**
     * Content type, in MIME format.
     */
    private String contentType;

    /**
     * Language code.
     */
    private String language;

    /**
     * Friendly name for the track.
     */
    private String name;

    /**
     * Track type.
     */
    private int type;

    /**
     * Track subtype.
     */
    private int subtype;

    /**
     * Optional custom JSON data. Set a JSONObject.
     */
    private JSONObject customData = new JSONObject();

    /**
     * The setters are private, so after build() a track can be changed only through the Builder
     * that made it.
     */
    private void setId(long id) { this.id = id; }

    private void setContentId(String contentId) { this.contentId = contentId; }

    private void setContentType(String contentType) { this.contentType = contentType; }

    private void setLanguage(String language) { this.language = language; }

    private void setName(String name) { this.name = name; }

    private void setType(int type) { this.type = type; }

    private void setSubtype(int subtype) { this.subtype = subtype; }

    private void setCustomData(JSONObject customData) { this.customData = customData; }

    public long getId() { return id; }

    public String getContentId() { return contentId; }

    public String getContentType() { return contentType; }

    public String getLanguage() { return language; }

    public String getName() { return name; }

    public int getType() { return type; }

    public int getSubtype() { return subtype; }

    public JSONObject getCustomData() { return customData; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the read order in CREATOR.
        dest.writeLong(id);
        dest.writeInt(type);
        dest.writeInt(subtype);
        dest.writeString(contentId);
        dest.writeString(contentType);
        dest.writeString(language);
        dest.writeString(name);
        // The JSON object goes across as a string and is parsed again on read.
        dest.writeString(customData != null ? customData.toString() : null);
    }

    public static final Parcelable.Creator<VideoTrackInfo> CREATOR = new Parcelable.Creator<VideoTrackInfo>() {
        @Override
        public VideoTrackInfo createFromParcel(Parcel source) {
            VideoTrackInfo track = new Builder(source.readLong(), source.readInt()).build();
            track.setSubtype(source.readInt());
            track.setContentId(source.readString());
            track.setContentType(source.readString());
            track.setLanguage(source.readString());
            track.setName(source.readString());
            String customData = source.readString();
            try {
                track.setCustomData(customData != null ? new JSONObject(customData) : null);
            } catch (JSONException e) {
                track.setCustomData(new JSONObject());
            }
            return track;
        }

        @Override
        public VideoTrackInfo[] newArray(int size) {
            return new VideoTrackInfo[size];
        }
    };

    /**
     * A helper class to build track info object.
     */
    public static class Builder {
        private final VideoTrackInfo trackInfo;

        /**
         * Constructor.
         *
         * @param trackId The identifier for the track.
         * @param type The track type. One of {@link #TYPE_AUDIO}, {@link #TYPE_VIDEO}, or {@link #TYPE_TEXT}
         */
        public Builder(long trackId, int type) {
            // Fields not set later keep Java defaults: null strings, 0 for the subtype, and an
            // empty customData object.
            trackInfo = new VideoTrackInfo();
            trackInfo.setId(trackId);
            // The type is not checked against the TYPE_ constants; any int is stored.
            trackInfo.setType(type);
        }

        /**
         * Set the ContentId.
         *
         * @param contentId the content id
         */
        public Builder setContentId(String contentId) {
            trackInfo.setContentId(contentId);
            return this;
        }

        /**
         * Set the content type, using a MIME string format.
         *
         * @param contentType the content type
         */
        public Builder setContentType(String contentType) {
            trackInfo.setContentType(contentType);
            return this;
        }

        /**
         * Set arbitrary custom data in JSONObject
         *
         * @param customData JSONObject
         */
        public Builder setCustomData(JSONObject customData) {
            // A null customData is stored as given, which replaces the empty default.
            trackInfo.setCustomData(customData);
            return this;
        }

        /**
         * Set the language code.
         *
         * @param language the language code
         */
        public Builder setLanguage(String language) {
            trackInfo.setLanguage(language);
            return this;
        }

        /**
         * Set the language from the language code of the given locale.
         *
         * @param locale {@link Locale} to use for language information
         */
        public Builder setLanguage(Locale locale) {
            // Takes only the language code of the locale and drops country and variant, so
            // Locale.US gives "en".
            trackInfo.setLanguage(locale.getLanguage());
            return this;
        }

        /**
         * Set a friendly name for the track.
         *
         * @param trackName the track name
         */
        public Builder setName(String trackName) {
            trackInfo.setName(trackName);
            return this;
        }

        /**
         * Set the track subtype.
         *
         * @param subtype One of
         *        {@link #SUBTYPE_UNKNOWN}, {@link #SUBTYPE_NONE}, {@link #SUBTYPE_SUBTITLES},
         *        {@link #SUBTYPE_CAPTIONS}, {@link #SUBTYPE_DESCRIPTIONS}, {@link #SUBTYPE_CHAPTERS}, or
         *        {@link #SUBTYPE_METADATA}.
         */
        public Builder setSubtype(int subtype) {
            // The value is not checked against the SUBTYPE_ constants.
            trackInfo.setSubtype(subtype);
            return this;
        }

        /**
         * Returns the {@link VideoTrackInfo} instance.
         *
         * @return VideoTrackInfo
         */
        public VideoTrackInfo build() { return this.trackInfo; }
    }
}
