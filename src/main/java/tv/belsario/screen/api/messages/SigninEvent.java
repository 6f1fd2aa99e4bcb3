package tv.belsario.screen.api.messages;

import org.json.JSONObject;

import tv.belsario.utils.Logger;

/**
 * Encapsulates the data for a sign-in event received from a sender device.
 *
 */
public class SigninEvent {

	/**
	 * Tag passed to Logger when fromJSON fails.
	 */
	private static final String LOG_TAG = "VZBSDK_SigninEvent";
	
	private String mUserId = null;
	private String mUserLogin = null;
	private String mUserFullName = null;
	private String mAccessToken = null;
	private String mRefreshToken = null;
	private JSONObject mCustomData = null;
	
	/**
	 * Fills this SigninEvent from the JSONObject corresponding to the sender device's sign-in action.
	 *
	 * @param customEventData the JSONObject containing information about a sign-in event
	 */
	public void fromJSON(JSONObject customEventData) {

		if(customEventData == null) {
			return;
		}

		// Without an "authInfo" object nothing is read and every field stays as it was.
		JSONObject authInfoJson = customEventData.optJSONObject("authInfo");
		if (authInfoJson == null)
			return;
		
		try {
			// Each field is set only when its key is present, so absent keys keep earlier values
			// on a reused instance.
			if(authInfoJson.has("userId")) {
				mUserId = authInfoJson.optString("userId");
			}
			if(authInfoJson.has("userLogin")) {
				mUserLogin = authInfoJson.optString("userLogin");
			}
			if(authInfoJson.has("userFullName")) {
				mUserFullName = authInfoJson.optString("userFullName");
			}
			if(authInfoJson.has("accessToken")) {
				mAccessToken = authInfoJson.optString("accessToken");
			}
			if(authInfoJson.has("refreshToken")) {
				mRefreshToken = authInfoJson.optString("refreshToken");
			}
			if(authInfoJson.has("customData")) {
				// Yields null if "customData" exists but is not a JSON object.
				mCustomData = authInfoJson.optJSONObject("customData");
			}
		} catch (Exception e) {
			// the auth info holds tokens, so it is not written to the log
			Logger.e(LOG_TAG, "Failed to parse userAuthInfo json", e);
		}
		
	}

	/**
	 * Returns the registered user ID of the sender device.
	 *
	 * @return the user ID
	 */
	public String getUserId() {
		return mUserId;
	}
	
	/**
	 * Returns the registered user login of the sender device.
	 *
	 * @return the user login
	 */
	public String getUserLogin() {
		return mUserLogin;
	}

	/**
	 * Returns the full name of the registered user.
	 *
	 * @return the name of the user
	 */
	public String getUserFullName() {
		return mUserFullName;
	}
	
	/**
	 * Returns the access token for the user associated with the sender device.
	 *
	 * @return the access token
	 */
	public String getAccessToken() {
		return mAccessToken;
	}
	
	/**
	 * Returns the refresh token for the user associated with the sender device.
	 *
	 * @return the refresh token
	 */
	public String getRefreshToken() {
		return mRefreshToken;
	}
	
	/**
	 * Returns the custom data associated with the user.
	 *
	 * @return the JSONObject with the custom data
	 */
	public JSONObject getCustomData() {
		return mCustomData;
	}

	/** @exclude */
	@Override
	public String toString() {
		// Tokens and custom data are left out of the string form.
		return "SigninEvent [ id=" + mUserId + " login=" + mUserLogin + " fullname=" + mUserFullName + "]";
	}
}
