/*
 * Describes one track of a video and maps it to and from one wire object. A track has numeric id,
 * type and subtype codes, content and language strings, a display name and free-form JSON data.
 * Instances come from the Builder, whose constructor takes the id and type and whose setters write
 * into the track that build returns. fromJSON goes through the same Builder and then fills the
 * remaining fields.
 */
package tv.belsario.sync.message;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A text, audio or video track of the video a sync message is about, as carried on the wire.
 * Built with {@link Builder}.
 */
public class VideoTrackInfo {

    private long id;
    private int type;
    private int subtype;
    private String contentId;
    private String contentType;
    private String language;
    private String name;
    /**
     * The only field with a non-null default: the strings start null and the numbers start at 0
     * unless set.
     */
    private JSONObject customData = new JSONObject();

    /**
     * Private, so tracks are made only through Builder.
     */
    private VideoTrackInfo() {
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getSubtype() {
        return subtype;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * @return the language code, such as "en"
     */
    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // Numbers are written directly; strings and customData go through put, so nulls appear as
        // JSON null.
        json.put("id", id);
        json.put("type", type);
        json.put("subtype", subtype);
        SyncMessage.put(json, "contentId", contentId);
        SyncMessage.put(json, "contentType", contentType);
        SyncMessage.put(json, "language", language);
        SyncMessage.put(json, "name", name);
        SyncMessage.put(json, "customData", customData);
        return json;
    }

    static VideoTrackInfo fromJSON(JSONObject json) {
        // A missing id or type reads as 0. The remaining fields use the new track's own values as
        // fallback, so an absent key leaves a string null and customData an empty object, while a
        // present JSON null sets the field to null.
        VideoTrackInfo track = new Builder(json.optLong("id"), json.optInt("type")).build();
        track.subtype = json.optInt("subtype", track.subtype);
        track.contentId = SyncMessage.readString(json, "contentId", track.contentId);
        track.contentType = SyncMessage.readString(json, "contentType", track.contentType);
        track.language = SyncMessage.readString(json, "language", track.language);
        track.name = SyncMessage.readString(json, "name", track.name);
        track.customData = SyncMessage.readObject(json, "customData", track.customData);
        return track;
    }

    /**
     * Builds a track; each setter returns the builder.
     */
    public static class Builder {
        private final VideoTrackInfo track;

        public Builder(long id, int type) {
            // One track is created per builder; every setter changes it, and build hands out that
            // same object.
            track = new VideoTrackInfo();
            track.id = id;
            track.type = type;
        }

        public Builder setContentId(String contentId) {
            track.contentId = contentId;
            return this;
        }

        public Builder setContentType(String contentType) {
            track.contentType = contentType;
            return this;
        }

        public Builder setLanguage(String language) {
            track.language = language;
            return this;
        }

        /**
         * Stores the language code of the locale, so Locale.US gives "en".
         */
        public Builder setLanguage(Locale locale) {
            // Only the language part of the locale is kept; country and variant are dropped.
            track.language = locale.getLanguage();
            return this;
        }

        public Builder setName(String name) {
            track.name = name;
            return this;
        }

        public Builder setSubtype(int subtype) {
            track.subtype = subtype;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            track.customData = customData;
            return this;
        }

        public VideoTrackInfo build() {
            return track;
        }
    }
}
