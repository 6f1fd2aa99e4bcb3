package tv.belsario.screen.api.messages;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encapsulates the information about a video stream.
 *
 */
public class VideoInfo implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the read order in the Parcel constructor exactly; a change
        // to one needs the same change to the other.
        dest.writeString(guid);
        dest.writeString(luid);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(description);
        dest.writeByte((byte) (isLive ? 1 : 0));
        dest.writeString(imageURL);
        // The JSON objects go across as strings and are parsed again on read.
        dest.writeString(customMetadata.toString());
        dest.writeString(videoURL);
        dest.writeString(customStreamInfo.toString());
        dest.writeString(protocolType);
        dest.writeString(drmType);
        dest.writeString(drmLicenseURL);
        dest.writeString(drmCustomData);
        // writeList keeps only types a Parcel can hold.
        dest.writeList(tracks);
    }

    private VideoInfo(Parcel parcel) {
        this.guid = parcel.readString();
        this.luid = parcel.readString();
        this.title = parcel.readString();
        this.subtitle = parcel.readString();
        this.description = parcel.readString();
        // isLive is stored as one byte, with 1 for true and 0 for false.
        this.isLive = parcel.readByte() != 0;
        this.imageURL = parcel.readString();
        try {
            // A string that does not parse falls back to an empty object instead of failing the
            // whole read.
            this.customMetadata = new JSONObject(parcel.readString());
        } catch (JSONException e) {
            this.customMetadata = new JSONObject();
        }
        this.videoURL = parcel.readString();
        try {
            this.customStreamInfo = new JSONObject(parcel.readString());
        } catch (JSONException e) {
            this.customStreamInfo = new JSONObject();
        }
        this.protocolType = parcel.readString();
        this.drmType = parcel.readString();
        this.drmLicenseURL = parcel.readString();
        this.drmCustomData = parcel.readString();
        this.tracks = new ArrayList<>();
        // Reads back the list written by writeList, using the track class's loader.
        parcel.readList(tracks, VideoTrackInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<VideoInfo> CREATOR = new Parcelable.Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel source) {
            return new VideoInfo(source);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

	// Global UID
	private String guid;
	
	// Logical UID
	private String luid;
	
	// Title
	private String title;
	
	// Subtitle
	private String subtitle;
	
	// Description
	private String description;

	// Is the video a live stream or not ?
	private boolean isLive;

	// Image URL
	private String imageURL;
	
	// Custom metadata
	private JSONObject customMetadata;

	// Video URL
	private String videoURL;

	// Protocol type : HLS / DASH or MP4
	private String protocolType;

    // Custom stream info sent by provider
    private JSONObject customStreamInfo;
	
	// PlaybackDRMType
	private String drmType;
	
	// PlaybackDRMLicenseURL
	private String drmLicenseURL;
	
	// PlaybackDRMCustomData
	private String drmCustomData;

	// Tracks
	private List<VideoTrackInfo> tracks;
	
	/**
	 * Default constructor creates an empty object with no video info.
	 */
	public VideoInfo() {
		// Every string starts empty and every object starts non-null, so toString and equals work
		// on a default instance.
		this.guid = "";
		this.luid = "";
		this.title = "";
		this.subtitle = "";
		this.description = "";
		this.isLive = false;
		this.imageURL = "";
		this.customMetadata = new JSONObject();
		this.videoURL = "";
		this.customStreamInfo = new JSONObject();
		this.protocolType = "";
		this.drmType = "";
		this.drmLicenseURL = "";
		this.drmCustomData = "";
		this.tracks = new ArrayList<>();
	}
	
	/**
	 * Constructs a VideoInfo object with only a guid.
	 *
	 * @param videoGuid
	 */
	public VideoInfo(String videoGuid) {
		// Other fields keep the defaults from the no-argument constructor.
		this();
		this.guid = videoGuid;
	}
	
	/**
	 * Constructs a VideoInfo object with a guid and whether the video is live.
	 *
	 * @param videoGuid
	 * @param isLive
	 */
	public VideoInfo(String videoGuid, boolean isLive) {
		this(videoGuid);
		this.isLive = isLive;
	}
	
	/**
	 * Constructs a VideoInfo object with a guid, a video URL and whether the video is live.
	 *
	 * @param videoGuid
	 * @param url
	 * @param isLive
	 */
	public VideoInfo(String videoGuid, String url, boolean isLive) {
		this(videoGuid, isLive);
		this.videoURL = url;
	}
	
	/**
	 * Constructs a VideoInfo object with several fields.
	 *
	 * @param videoGuid
	 * @param videoTitle
	 * @param videoSubtitle
	 * @param videoImageUrl
	 * @param videoURL
	 * @param isLive
	 */
	public VideoInfo(String videoGuid, String videoTitle, String videoSubtitle,
				  String videoImageUrl, String videoURL, boolean isLive) {
		this(videoGuid, isLive);
		this.title = videoTitle;
		this.subtitle = videoSubtitle;
		this.imageURL = videoImageUrl;
		this.videoURL = videoURL;
	}

	/**
	 * Constructs a VideoInfo object with several fields, including tracks.
	 *
	 * @param videoGuid
	 * @param videoTitle
	 * @param videoSubtitle
	 * @param videoImageUrl
	 * @param videoURL
	 * @param isLive
	 * @param tracks
	 */
	public VideoInfo(String videoGuid, String videoTitle, String videoSubtitle,
					 String videoImageUrl, String videoURL, boolean isLive,
					 List<VideoTrackInfo> tracks) {
		this(videoGuid, isLive);
		this.title = videoTitle;
		this.subtitle = videoSubtitle;
		this.imageURL = videoImageUrl;
		this.videoURL = videoURL;
		// The list passed in is stored as given; it is not copied.
		this.tracks = tracks;
	}
	
	/**
	 * Creates a copy of this object. The custom metadata, custom stream info and
	 * track list are shared with the copy.
	 *
	 * @return VideoInfo object
	 */
	public VideoInfo copy() {
		// Strings are immutable, so sharing them is harmless; the JSON objects and track list are
		// the same instances as in this object.
		VideoInfo vi = new VideoInfo();
		vi.setGUID(this.guid);
		vi.setLUID(this.luid);
		vi.setTitle(this.title);
		vi.setSubtitle(this.subtitle);
		vi.setDescription(this.description);
		vi.setLive(this.isLive);
		vi.setImageURL(this.imageURL);
		vi.setCustomMetadata(this.customMetadata);
		vi.setVideoURL(this.videoURL);
		vi.setCustomStreamInfo(this.customStreamInfo);
		vi.setProtocolType(this.protocolType);
		vi.setDrmType(this.drmType);
		vi.setDrmLicenseURL(this.drmLicenseURL);
		vi.setDrmCustomData(this.drmCustomData);
		vi.setTracks(this.tracks);
		return vi;
	}

	/**
	 * Returns the global uid for the video.
	 *
	 * @return the guid for the video
	 */
	public String getGUID() {
		return guid;
	}

	/**
	 * Sets the global uid for the video.
	 *
	 * @param guid
	 */
	public void setGUID(String guid) {
		this.guid = guid;
	}

	/**
	 * Sets the local uid for the video.
	 *
	 * @param luid
	 */
	public void setLUID(String luid) {
		this.luid = luid;
	}

	/**
	 * Returns the local uid for the video.
	 *
	 * @return the local uid
	 */
	public String getLUID() {
		return luid;
	}

	/**
	 * Returns the title of the video.
	 *
	 * @return the title of the video
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Sets the title of the video.
	 *
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the subtitle of the video.
	 *
	 * @return the subtitle
	 */
	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * Sets the subtitle of the video.
	 *
	 * @param subtitle
	 */
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	/**
	 * Returns the description of the video.
	 *
	 * @return the detailed description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description of the video.
	 *
	 * @param description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns whether the video is live or not.
	 *
	 * @return true if the video is live, false otherwise
	 */
	public boolean isLive() {
		return isLive;
	}

	/**
	 * Sets whether the video is live or not.
	 *
	 * @param live
	 */
	public void setLive(boolean live) {
		isLive = live;
	}

	/**
	 * Returns the image URL for a thumbnail.
	 *
	 * @return URL to the image
	 */
	public String getImageURL() {
		return imageURL;
	}

	/**
	 * Sets the image URL for a thumbnail.
	 *
	 * @param imageURL
	 */
	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	/**
	 * Returns the custom metadata of the video.
	 *
	 * @return JSONObject containing the custom metadata
	 */
	public JSONObject getCustomMetadata() {
		return customMetadata;
	}

	/**
	 * Sets the custom metadata of the video.
	 *
	 * @param customMetadata
	 */
	public void setCustomMetadata(JSONObject customMetadata) {
		this.customMetadata = customMetadata;
	}

	/**
	 * Returns the URL for the actual video (could be an MP4 or HLS or DASH stream).
	 *
	 * @return URL for the video
	 */
	public String getVideoURL() {
		return videoURL;
	}

	/**
	 * Sets the URL for the video stream.
	 *
	 * @param videoURL
	 */
	public void setVideoURL(String videoURL) {
		this.videoURL = videoURL;
	}

	/**
	 * Returns any custom stream information.
	 *
	 * @return JSONObject containing the custom stream info
	 */
	public JSONObject getCustomStreamInfo() {
		return customStreamInfo;
	}

	/**
	 * Sets any stream specific information.
	 *
	 * @param customStreamInfo
	 */
	public void setCustomStreamInfo(JSONObject customStreamInfo) {
		this.customStreamInfo = customStreamInfo;
	}

	/**
	 * Returns the protocol type of the video: HLS, DASH, or MP4.
	 *
	 * @return the protocol
	 */
	public String getProtocolType() {
		return protocolType;
	}

	/**
	 * Sets the protocol of the video: HLS, DASH, or MP4.
	 *
	 * @param protocol
	 */
	public void setProtocolType(String protocol) {
		this.protocolType = protocol;
	}

	/**
	 * Returns the type of DRM protection used for the video, if any.
	 *
	 * @return the playback DRM type
	 */
	public String getDrmType() {
		return drmType;
	}

	/**
	 * Sets the DRM type for this video.
	 *
	 * @param drmType
	 */
	public void setDrmType(String drmType) {
		this.drmType = drmType;
	}

	/**
	 *  Returns the URL used to retrieve the license key to play the video.
	 *
	 * @return the URL for the license key
	 */
	public String getDrmLicenseURL() {
		return drmLicenseURL;
	}

	/**
	 * Sets the URL used to retrieve the license key to play the video.
	 *
	 * @param drmLicenseURL
	 */
	public void setDrmLicenseURL(String drmLicenseURL) {
		this.drmLicenseURL = drmLicenseURL;
	}

	/**
	 * Returns any custom DRM data.
	 *
	 * @return the custom data for DRM
	 */
	public String getDrmCustomData() {
		return drmCustomData;
	}

	/**
	 * Sets any custom data for DRM.
	 *
	 * @param drmCustomData
	 */
	public void setDrmCustomData(String drmCustomData) {
		this.drmCustomData = drmCustomData;
	}

	/**
	 * Sets the video tracks. You can use {@link VideoTrackInfo.Builder} to build
	 * a track object.
	 *
	 * @param tracks
	 */
	public void setTracks(List<VideoTrackInfo> tracks) {
		this.tracks = tracks;
	}

	/**
	 * Returns the list of video tracks in the stream.
	 *
	 * @return list of tracks
	 */
	public List<VideoTrackInfo> getTracks() {
		return tracks;
	}

	/** @exclude */
	@Override
	public boolean equals(Object obj) {
		// Only the guid decides equality; it throws NullPointerException if this guid was set to
		// null. hashCode matches it.
		if (obj instanceof VideoInfo)
			return this.guid.equals(((VideoInfo) obj).getGUID());

		return false;
	}

	/** @exclude */
	@Override
	public int hashCode() {
		return guid.hashCode();
	}

	/** @exclude */
	@Override
	@NonNull
	public String toString() {
		return "\n\n" +
				"\tGUID             = " + guid + "\n" +
				"\tLUID            = " + luid + "\n" +
				"\tTitle            = " + title + "\n" +
				"\tSubtitle         = " + subtitle + "\n" +
				"\tDescription      = " + description.substring(0, Math.min(20, description.length())) + "\n" +
				"\tLive             = " + isLive + "\n" +
				"\tImage URL        = " + imageURL + "\n" +
				"\tCustomMetadata   = " + customMetadata.toString() + "\n" +
				"\tVideo URL        = " + videoURL + "\n" +
				"\tCustomStreamInfo = " + customStreamInfo.toString() + "\n" +
				"\tProtocol type    = " + protocolType + "\n" +
				"\tDRM type         = " + drmType + "\n" +
				"\tDRM License URL  = " + drmLicenseURL + "\n" +
				"\tDRM custom data  = " + drmCustomData + "\n" +
				"\tTracks           = " + tracks;
	}
	
	/**
	 * Prints out a short string with guid, title, and image and video URls.
	 *
	 * @return a String with some video details
	 */
	public String toShortInlineString() {
		// %-12s pads each URL to at least 12 characters and never cuts it; the string ends with a
		// newline.
		return String.format("guid=%s title=%s imageUrl=%-12s videoUrl=%-12s \n", guid, title, imageURL, videoURL);
	}
}
