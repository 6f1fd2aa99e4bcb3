/*
 * A free-form event message: a name string and a JSON data object, both carried as top-level
 * fields next to the common name, type and header. The data object is passed through whole,
 * without checks on its contents.
 */
package tv.belsario.sync.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A custom event, sent either way: an event name and its JSON data.
 */
public class SyncMessageEvent extends SyncMessage {

    static final String NAME = "event";

    private String eventName = "";
    private JSONObject eventData = new JSONObject();

    public SyncMessageEvent() {
        super(NAME);
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public JSONObject getEventData() {
        return eventData;
    }

    public void setEventData(JSONObject eventData) {
        this.eventData = eventData;
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        super.writeFields(json);
        put(json, "eventName", eventName);
        put(json, "eventData", eventData);
    }

    @Override
    protected void readFields(JSONObject json) throws JSONException {
        super.readFields(json);
        eventName = readString(json, "eventName", eventName);
        // A JSON null or a non-object value under eventData reads as null, not as an empty object;
        // only an absent key keeps the current data.
        eventData = readObject(json, "eventData", eventData);
    }
}
