/*
 * Holds the text-track part of a status update and maps it to and from JSON under the keys
 * currentTextTrack and availableTracks. Each entry is delegated to SyncTextTrack. A null field is
 * written as JSON null and reads back as null, so "not set" survives a round trip.
 */
package tv.belsario.sync.message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Text-track state in a status update: the current text track and the available ones. Both
 * start null (not set).
 */
public class SyncTextTrackStatus {

    private SyncTextTrack currentTextTrack;
    private List<SyncTextTrack> availableTracks;

    public SyncTextTrack getCurrentTextTrack() {
        return currentTextTrack;
    }

    public void setCurrentTextTrack(SyncTextTrack currentTextTrack) {
        this.currentTextTrack = currentTextTrack;
    }

    public List<SyncTextTrack> getAvailableTracks() {
        return availableTracks;
    }

    public void setAvailableTracks(List<SyncTextTrack> availableTracks) {
        this.availableTracks = availableTracks;
    }

    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        SyncMessage.put(json, "currentTextTrack", currentTextTrack != null ? currentTextTrack.toJSON() : null);
        // An empty list becomes an empty array rather than null, so "no tracks available" stays
        // distinct from "not set".
        JSONArray tracksJson = null;
        if (availableTracks != null) {
            tracksJson = new JSONArray();
            for (SyncTextTrack track : availableTracks) {
                tracksJson.put(track.toJSON());
            }
        }
        SyncMessage.put(json, "availableTracks", tracksJson);
        return json;
    }

    static SyncTextTrackStatus fromJSON(JSONObject json) throws JSONException {
        SyncTextTrackStatus status = new SyncTextTrackStatus();
        // A current track is read only when the key holds an object; anything else leaves it null.
        JSONObject currentJson = json.optJSONObject("currentTextTrack");
        if (currentJson != null) {
            status.currentTextTrack = SyncTextTrack.fromJSON(currentJson);
        }
        JSONArray tracksJson = json.optJSONArray("availableTracks");
        if (tracksJson != null) {
            status.availableTracks = new ArrayList<>();
            for (int i = 0; i < tracksJson.length(); i++) {
                // getJSONObject throws when an element is not an object, so one bad entry fails
                // the whole parse. Example: [{"trackId":3,"languageCode":"en"}] gives a
                // one-element list holding a track with id 3 and code "en".
                status.availableTracks.add(SyncTextTrack.fromJSON(tracksJson.getJSONObject(i)));
            }
        }
        return status;
    }
}
