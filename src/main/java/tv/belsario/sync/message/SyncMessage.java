package tv.belsario.sync.message;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message between the screen and its senders.
 * <p>
 * On the wire each message is one JSON object:
 * {"name": ..., "type": ..., "header": {"senderID": ..., "ssInfo": {...}}, then the message's own
 * fields}. The name picks the message class; each subclass sets its name in its constructor and
 * writes and reads its own fields in {@link #writeFields} and {@link #readFields}.
 */
public abstract class SyncMessage {

    private String name;
    private String type;
    private final SyncMessageHeader header = new SyncMessageHeader();

    protected SyncMessage(String name) {
        this.name = name;
        this.type = "";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return "req" on a sender's hello request, "rsp" on the answer, "upd" on status updates,
     * otherwise ""
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @NonNull
    public SyncMessageHeader getHeader() {
        return header;
    }

    /**
     * @return the message as its wire JSON object
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("type", type);
        json.put("header", header.toJSON());
        writeFields(json);
        return json;
    }

    /**
     * Parses a wire message into the class its name stands for.
     *
     * @throws JSONException when the text is not a JSON object or the name is not a known message
     */
    public static SyncMessage fromJSON(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        String name = json.isNull("name") ? "" : json.optString("name");
        SyncMessage message = newMessage(name);
        if (message == null) {
            throw new JSONException("Unknown sync message name: " + name);
        }
        message.type = json.isNull("type") ? "" : json.optString("type");
        JSONObject headerJson = json.optJSONObject("header");
        if (headerJson != null) {
            message.header.readJSON(headerJson);
        }
        message.readFields(json);
        return message;
    }

    private static SyncMessage newMessage(String name) {
        switch (name) {
            case HelloMessage.NAME:
                return new HelloMessage();
            case OllehMessage.NAME:
                return new OllehMessage();
            case StartMessage.NAME:
                return new StartMessage(0);
            case PlayMessage.NAME:
                return new PlayMessage();
            case PauseMessage.NAME:
                return new PauseMessage();
            case SeekMessage.NAME:
                return new SeekMessage(0);
            case StopMessage.NAME:
                return new StopMessage();
            case ClosedCaptionsMessage.NAME:
                return new ClosedCaptionsMessage(null);
            case VideoStatusMessage.NAME:
                return new VideoStatusMessage();
            case SyncMessageEvent.NAME:
                return new SyncMessageEvent();
            default:
                return null;
        }
    }

    /**
     * Writes this message's own fields into its wire object. Subclasses call super first.
     */
    protected void writeFields(JSONObject json) throws JSONException {
    }

    /**
     * Reads this message's own fields from its wire object. A field that is absent keeps its
     * default. Subclasses call super first.
     */
    protected void readFields(JSONObject json) throws JSONException {
    }

    /**
     * Puts the value, as JSON null when it is null, so it reads back as null.
     */
    static void put(JSONObject json, String key, Object value) throws JSONException {
        json.put(key, value != null ? value : JSONObject.NULL);
    }

    /**
     * @return the string at key, null for JSON null, or the fallback when the key is absent
     */
    static String readString(JSONObject json, String key, String fallback) {
        if (!json.has(key)) {
            return fallback;
        }
        return json.isNull(key) ? null : json.optString(key);
    }

    /**
     * @return the object at key, null for JSON null, or the fallback when the key is absent
     */
    static JSONObject readObject(JSONObject json, String key, JSONObject fallback) {
        if (!json.has(key)) {
            return fallback;
        }
        return json.optJSONObject(key);
    }

    @Override
    @NonNull
    public String toString() {
        JSONObject fields = new JSONObject();
        try {
            writeFields(fields);
        } catch (JSONException e) {
            // Only the fields written before the failure are shown.
        }
        return getClass().getSimpleName() + " [name=" + name + " type=" + type
                + " sender=" + header.senderID + " fields=" + fields + "]";
    }
}
