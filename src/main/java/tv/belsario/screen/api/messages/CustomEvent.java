package tv.belsario.screen.api.messages;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import tv.belsario.metrics.MetricsProperties;
import tv.belsario.sync.message.SyncMessageEvent;
import tv.belsario.utils.Logger;

/**
 * CustomEvent encapsulates the data received in a custom event.
 *
 */
public class CustomEvent {

	/**
	 * Tag passed to Logger when fromJSON fails.
	 */
	private static final String LOG_TAG = "CustomEvent";
	
	private String mEventType = null;
	private JSONObject mEventData = null;
	private SenderInfo senderInfo = null;
	
	/**
	 * Creates an instance of SenderInfo for the remote device that sent this custom event.
	 *
	 * @param remoteInfo the JSONObject containing information about the remote device
	 * @return the SenderInfo object for the corresponding device
	 */
	private static SenderInfo readSenderInfo(JSONObject remoteInfo){
		// optString yields an empty string, not null, for a missing key, so every SenderInfo field
		// is non-null.
		String senderFriendlyName = remoteInfo.optString(MetricsProperties.Key.REMOTE_FRIENDLY_NAME.toString());
		String senderDeviceId = remoteInfo.optString(MetricsProperties.Key.REMOTE_DEVICE_ID.toString());
		String senderDeviceType = remoteInfo.optString(MetricsProperties.Key.REMOTE_DEVICE_TYPE.toString());
		String senderNetworkSessionId = remoteInfo.optString(MetricsProperties.Key.REMOTE_NETWORK_SESSION_ID.toString());
		return new SenderInfo(senderFriendlyName, senderDeviceId, senderDeviceType, senderNetworkSessionId);
	}

	/**
	 * Fills this CustomEvent from the {@link SyncMessageEvent} sent by a device.
	 *
	 * @param event the SyncMessageEvent object sent by the remote device
	 */
	public void fromSyncMessageEvent(SyncMessageEvent event) {
		// A null event leaves all fields as they were, which is null on a fresh instance.
		if (event == null)
			return;

		mEventType = event.getEventName();
		mEventData = event.getEventData();
		JSONObject ssInfo = null;
		// Sender info is read only when both the header and its ssInfo are present; otherwise
		// senderInfo keeps its earlier value.
		if (event.getHeader()!=null)
			ssInfo = event.getHeader().ssInfo;
		if (ssInfo!=null)
			senderInfo = readSenderInfo(ssInfo);
	}
	
	/**
	 * Fills this CustomEvent from a JSONObject sent by a remote device.
	 *
	 * @param customEventJson the JSONObject that contains custom event information
	 */
	public void fromJSON(JSONObject customEventJson) {

		// A null input leaves type and data untouched.
		if(customEventJson == null) {
			return;
		}
		
		try {
			// The null fallback keeps a missing "type" as null rather than an empty string.
			mEventType = customEventJson.optString("type", null);
			// Yields null when "data" is absent or is not a JSON object.
			mEventData = customEventJson.optJSONObject("data");
		} catch (Exception e) {
			Logger.e(LOG_TAG, "Failed to parse JSONObject=" + customEventJson, e);
		}
		
	}

	/**
	 * Returns the type of message in this CustomEvent.
	 *
	 * @return the type of message
	 */
	public String getEventType() {
		return mEventType;
	}
	
	/**
	 * Returns the event data associated with this CustomEvent.
	 *
	 * @return the event data
	 */
	public JSONObject getEventData() {
		return mEventData;
	}

	/**
	 * Returns the SenderInfo object for the device that sent this custom event.
	 *
	 * @return the SenderInfo object
	 */
	public SenderInfo getSenderInfo() {
		return senderInfo;
	}

	/** @exclude */
	@Override
	@NonNull
	public String toString() {
		return "CustomEvent [ type = " + mEventType + " data = " + mEventData + " sender = "+senderInfo+" ]";
	}
}
