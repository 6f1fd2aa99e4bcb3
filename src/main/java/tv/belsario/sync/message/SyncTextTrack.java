/*
 * An immutable text-track entry of a status update, with package-private toJSON and fromJSON used
 * by SyncTextTrackStatus.
 */
package tv.belsario.sync.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A text track in a status update: its id and language code.
 */
public class SyncTextTrack {

    private final long trackId;
    private final String languageCode;

    public SyncTextTrack(long trackId, String languageCode) {
        this.trackId = trackId;
        this.languageCode = languageCode;
    }

    public long getTrackId() {
        return trackId;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("trackId", trackId);
        SyncMessage.put(json, "languageCode", languageCode);
        return json;
    }

    static SyncTextTrack fromJSON(JSONObject json) {
        // A missing trackId reads as 0, and a missing or null languageCode reads as null; neither
        // raises an error.
        return new SyncTextTrack(json.optLong("trackId"), SyncMessage.readString(json, "languageCode", null));
    }
}
