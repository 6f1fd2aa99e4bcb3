package tv.belsario.sync.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hello handshake: a sender's request (type "req") and the screen's answer (type "rsp"). The
 * answer carries the video in progress, if any.
 */
public class HelloMessage extends VideoInfoMessage {

    static final String NAME = "hello";

    private boolean videoInProgress;

    public HelloMessage() {
        super(NAME);
    }

    public boolean isVideoInProgress() {
        return videoInProgress;
    }

    public void setVideoInProgress(boolean videoInProgress) {
        this.videoInProgress = videoInProgress;
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        super.writeFields(json);
        json.put("videoInProgress", videoInProgress);
    }

    @Override
    protected void readFields(JSONObject json) throws JSONException {
        super.readFields(json);
        videoInProgress = json.optBoolean("videoInProgress", videoInProgress);
    }
}
