/*
 * A status update that adds playback progress, ad progress and text-track state to the inherited
 * video fields. Numbers are written as plain JSON numbers and read back with the current value as
 * fallback. So a fresh message parsed from {"name":"status","videoPosition":42} has position 42,
 * duration 0 and ad quartile -1. Strings follow the null rules of put and readString, and the
 * closed-captions object is delegated to SyncTextTrackStatus.
 */
package tv.belsario.sync.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Status update (type "upd") from the screen: the video's playback status, position and duration,
 * the ad status and the text-track status.
 */
public class VideoStatusMessage extends VideoInfoMessage {

    static final String NAME = "status";

    private String videoStatus = "";
    private long videoDuration;
    private long videoPosition;
    private String adStatus = "";
    private long adDuration;
    private long adPosition;
    /**
     * -1 marks an unset quartile, distinct from the 0 default of the other numbers.
     */
    private int adQuartile = -1;
    /**
     * Null when no text-track status is set, and then written as JSON null.
     */
    private SyncTextTrackStatus closedCaptions;

    public VideoStatusMessage() {
        super(NAME);
    }

    /**
     * @return the playback status name, such as "PLAYING", or "" when not set
     */
    public String getVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(String videoStatus) {
        this.videoStatus = videoStatus;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    public long getVideoPosition() {
        return videoPosition;
    }

    public void setVideoPosition(long videoPosition) {
        this.videoPosition = videoPosition;
    }

    public void setAdStatus(String adStatus) {
        this.adStatus = adStatus;
    }

    public void setAdDuration(long adDuration) {
        this.adDuration = adDuration;
    }

    public void setAdPosition(long adPosition) {
        this.adPosition = adPosition;
    }

    /**
     * @return the ad quartile, -1 when not set
     */
    public int getAdQuartile() {
        return adQuartile;
    }

    public void setAdQuartile(int adQuartile) {
        this.adQuartile = adQuartile;
    }

    /**
     * @return the text-track status, or null when not set
     */
    public SyncTextTrackStatus getClosedCaptions() {
        return closedCaptions;
    }

    public void setClosedCaptions(SyncTextTrackStatus closedCaptions) {
        this.closedCaptions = closedCaptions;
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        super.writeFields(json);
        put(json, "videoStatus", videoStatus);
        json.put("videoDuration", videoDuration);
        json.put("videoPosition", videoPosition);
        put(json, "adStatus", adStatus);
        json.put("adDuration", adDuration);
        json.put("adPosition", adPosition);
        json.put("adQuartile", adQuartile);
        put(json, "closedCaptions", closedCaptions != null ? closedCaptions.toJSON() : null);
    }

    @Override
    protected void readFields(JSONObject json) throws JSONException {
        super.readFields(json);
        videoStatus = readString(json, "videoStatus", videoStatus);
        videoDuration = json.optLong("videoDuration", videoDuration);
        videoPosition = json.optLong("videoPosition", videoPosition);
        adStatus = readString(json, "adStatus", adStatus);
        adDuration = json.optLong("adDuration", adDuration);
        adPosition = json.optLong("adPosition", adPosition);
        // Falls back to the current value, -1 on a fresh message, when the key is absent.
        adQuartile = json.optInt("adQuartile", adQuartile);
        // Unlike the string fields, a JSON null here keeps the current value instead of setting
        // null, because only an object replaces it.
        JSONObject closedCaptionsJson = json.optJSONObject("closedCaptions");
        if (closedCaptionsJson != null) {
            // A malformed entry in the nested track list throws here and fails the whole message.
            closedCaptions = SyncTextTrackStatus.fromJSON(closedCaptionsJson);
        }
    }
}
