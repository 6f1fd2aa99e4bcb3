package tv.belsario.sync.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Select a closed-captions track, by track id; the tracks carry the selected tracks.
 */
public class ClosedCaptionsMessage extends VideoInfoMessage {

    static final String NAME = "closed_captions";

    private String trackId;

    /**
     * @param trackId id of the selected track, or null for none
     */
    public ClosedCaptionsMessage(String trackId) {
        super(NAME);
        this.trackId = trackId;
    }

    public String getTrackId() {
        return trackId;
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        super.writeFields(json);
        put(json, "trackId", trackId);
    }

    @Override
    protected void readFields(JSONObject json) throws JSONException {
        super.readFields(json);
        trackId = readString(json, "trackId", trackId);
    }
}
