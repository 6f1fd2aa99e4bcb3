/*
 * A seek command carrying one position, written and read under the key "seekTime".
 */
package tv.belsario.sync.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Seek the video to a position.
 */
public class SeekMessage extends VideoInfoMessage {

    static final String NAME = "seek";

    private long seekTime;

    public SeekMessage(long seekTime) {
        super(NAME);
        this.seekTime = seekTime;
    }

    /**
     * @return the position as given to the constructor
     */
    public long getSeekTime() {
        return seekTime;
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        super.writeFields(json);
        json.put("seekTime", seekTime);
    }

    @Override
    protected void readFields(JSONObject json) throws JSONException {
        super.readFields(json);
        // The current value is the fallback, so a parsed message with no numeric seekTime keeps
        // the 0 it was built with in SyncMessage.fromJSON.
        seekTime = json.optLong("seekTime", seekTime);
    }
}
