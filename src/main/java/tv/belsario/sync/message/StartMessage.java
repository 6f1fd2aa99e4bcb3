package tv.belsario.sync.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start playing a video at a start time.
 */
public class StartMessage extends VideoInfoMessage {

    static final String NAME = "start";

    private long startTimeSecs;

    public StartMessage(long startTimeSecs) {
        super(NAME);
        this.startTimeSecs = startTimeSecs;
    }

    /**
     * @return the start time as given to the constructor
     */
    public long getStartTimeSecs() {
        return startTimeSecs;
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        super.writeFields(json);
        json.put("startTimeSecs", startTimeSecs);
    }

    @Override
    protected void readFields(JSONObject json) throws JSONException {
        super.readFields(json);
        startTimeSecs = json.optLong("startTimeSecs", startTimeSecs);
    }
}
