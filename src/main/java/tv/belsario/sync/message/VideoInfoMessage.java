/*
 * Base for each sync message that describes a video. It holds identity, display metadata, stream
 * and DRM settings, two free-form JSON objects and an optional track list, and adds them to the
 * wire object through the writeFields and readFields hooks. Subclasses call super in both hooks,
 * so these fields sit beside their own. Reading starts from a fresh message's defaults, so an
 * absent key keeps its default. A present key replaces it, and a string or object key set to JSON
 * null makes that field null.
 */
package tv.belsario.sync.message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sync message about a video: it carries the video's identity, metadata, stream and DRM info
 * and tracks. Strings start empty, the custom JSON objects empty and the tracks null (not set).
 */
public abstract class VideoInfoMessage extends SyncMessage {

    /**
     * Written under the upper-case keys "GUID" and "LUID", not the field names.
     */
    private String guid = "";
    private String luid = "";
    private String title = "";
    private String subTitle = "";
    private String videoDescription = "";
    private String imageURL = "";
    private String videoURL = "";
    private boolean live;
    private String protocolType = "";
    /**
     * Passed through as whole JSON objects; their contents are not checked.
     */
    private JSONObject customMetadata = new JSONObject();
    private JSONObject customStreamInfo = new JSONObject();
    private String drmType = "";
    private String drmLicenseURL = "";
    private String drmCustomData = "";
    /**
     * Null means no track list was set; an empty list is written as an empty array.
     */
    private List<VideoTrackInfo> tracks;

    protected VideoInfoMessage(String name) {
        super(name);
    }

    public String getGUID() {
        return guid;
    }

    public void setGUID(String guid) {
        this.guid = guid;
    }

    public String getLUID() {
        return luid;
    }

    public void setLUID(String luid) {
        this.luid = luid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getVideoDescription() {
        return videoDescription;
    }

    public void setVideoDescription(String videoDescription) {
        this.videoDescription = videoDescription;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }

    public boolean isLive() {
        return live;
    }

    public void setIsLive(boolean live) {
        this.live = live;
    }

    public String getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(String protocolType) {
        this.protocolType = protocolType;
    }

    public JSONObject getCustomMetadata() {
        return customMetadata;
    }

    public void setCustomMetadata(JSONObject customMetadata) {
        this.customMetadata = customMetadata;
    }

    public JSONObject getCustomStreamInfo() {
        return customStreamInfo;
    }

    public void setCustomStreamInfo(JSONObject customStreamInfo) {
        this.customStreamInfo = customStreamInfo;
    }

    public String getDrmType() {
        return drmType;
    }

    public void setDrmType(String drmType) {
        this.drmType = drmType;
    }

    public String getDrmLicenseURL() {
        return drmLicenseURL;
    }

    public void setDrmLicenseURL(String drmLicenseURL) {
        this.drmLicenseURL = drmLicenseURL;
    }

    public String getDrmCustomData() {
        return drmCustomData;
    }

    public void setDrmCustomData(String drmCustomData) {
        this.drmCustomData = drmCustomData;
    }

    /**
     * @return the tracks, or null when none were set
     */
    public List<VideoTrackInfo> getTracks() {
        return tracks;
    }

    public void setTracks(List<VideoTrackInfo> tracks) {
        this.tracks = tracks;
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        super.writeFields(json);
        // Strings go through put, so a null set by a caller is written as JSON null instead of the
        // key being dropped, as a plain JSONObject.put with null would do.
        put(json, "GUID", guid);
        put(json, "LUID", luid);
        put(json, "title", title);
        put(json, "subTitle", subTitle);
        put(json, "videoDescription", videoDescription);
        put(json, "imageURL", imageURL);
        put(json, "videoURL", videoURL);
        // The boolean is written directly, as it cannot be null.
        json.put("live", live);
        put(json, "protocolType", protocolType);
        put(json, "customMetadata", customMetadata);
        put(json, "customStreamInfo", customStreamInfo);
        put(json, "drmType", drmType);
        put(json, "drmLicenseURL", drmLicenseURL);
        put(json, "drmCustomData", drmCustomData);
        // Each track becomes one object through VideoTrackInfo.toJSON, in list order; a null list
        // is written as JSON null.
        JSONArray tracksJson = null;
        if (tracks != null) {
            tracksJson = new JSONArray();
            for (VideoTrackInfo track : tracks) {
                tracksJson.put(track.toJSON());
            }
        }
        put(json, "tracks", tracksJson);
    }

    @Override
    protected void readFields(JSONObject json) throws JSONException {
        super.readFields(json);
        guid = readString(json, "GUID", guid);
        luid = readString(json, "LUID", luid);
        title = readString(json, "title", title);
        subTitle = readString(json, "subTitle", subTitle);
        videoDescription = readString(json, "videoDescription", videoDescription);
        imageURL = readString(json, "imageURL", imageURL);
        videoURL = readString(json, "videoURL", videoURL);
        // optBoolean falls back to the current value when the key is absent or JSON null.
        live = json.optBoolean("live", live);
        protocolType = readString(json, "protocolType", protocolType);
        // readObject yields null for JSON null or a non-object value, so these two can become null
        // after parsing even though they start as empty objects.
        customMetadata = readObject(json, "customMetadata", customMetadata);
        customStreamInfo = readObject(json, "customStreamInfo", customStreamInfo);
        drmType = readString(json, "drmType", drmType);
        drmLicenseURL = readString(json, "drmLicenseURL", drmLicenseURL);
        drmCustomData = readString(json, "drmCustomData", drmCustomData);
        // The list is replaced only when the key holds an array; a missing or null key keeps the
        // current tracks, which are null on a fresh message. Every element must be an object, or
        // getJSONObject throws and the whole message fails to parse. Example:
        // "tracks":[{"id":1,"type":1}] yields a one-track list with id 1 and type 1.
        JSONArray tracksJson = json.optJSONArray("tracks");
        if (tracksJson != null) {
            tracks = new ArrayList<>();
            for (int i = 0; i < tracksJson.length(); i++) {
                tracks.add(VideoTrackInfo.fromJSON(tracksJson.getJSONObject(i)));
            }
        }
    }
}
