package tv.belsario.sync.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Header of a sync message: who sent it and the sender's info.
 */
public class SyncMessageHeader {

    /**
     * Id of the sender the message came from; the channel sets it on every received message.
     */
    public String senderID;

    /**
     * Sender info sent with the message, null when absent.
     */
    public JSONObject ssInfo;

    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        SyncMessage.put(json, "senderID", senderID);
        SyncMessage.put(json, "ssInfo", ssInfo);
        return json;
    }

    void readJSON(JSONObject json) {
        senderID = SyncMessage.readString(json, "senderID", null);
        ssInfo = json.optJSONObject("ssInfo");
    }
}
