/*
 * Extends VideoStatus with a quartile field that starts at -1.
 */
package tv.belsario.screen.api.messages;

import androidx.annotation.NonNull;

public class AdStatus extends VideoStatus {

	public int mQuartile = -1;
	
	@Override
	@NonNull
	public String toString() {
		// Omits quartile, GUID and LUID.
		return "[Status="+mPlaybackStatus
				+" du="+mDurationMs
				+" po="+mPositionMs
				+"]";
	}
}
