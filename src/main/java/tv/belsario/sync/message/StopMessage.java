/*
 * A stop command with one string parameter, written and read under the key "param".
 */
package tv.belsario.sync.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stop the video. The param carries the stop reason, such as "stop_by_user".
 */
public class StopMessage extends VideoInfoMessage {

    static final String NAME = "stop";

    /**
     * Starts as "" rather than null. A null set here is written as JSON null and reads back as
     * null, while an absent key keeps "".
     */
    private String param = "";

    public StopMessage() {
        super(NAME);
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        super.writeFields(json);
        put(json, "param", param);
    }

    @Override
    protected void readFields(JSONObject json) throws JSONException {
        super.readFields(json);
        param = readString(json, "param", param);
    }
}
