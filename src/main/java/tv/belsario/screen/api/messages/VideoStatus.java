package tv.belsario.screen.api.messages;

import androidx.annotation.NonNull;

/**
 * Keeps int and long copies of duration and position; the setters update both.
 */
public class VideoStatus {

	@NonNull
	public PlaybackStatus mPlaybackStatus = PlaybackStatus.UNKNOWN;

	/**
	 * -1 means not yet known.
	 */
	protected long mDurationMs = -1;
	protected long mPositionMs = -1;

	public int mDuration = -1;
	public int mPosition = -1;

	public String mGUID = "";
	public String mLUID = "";

	public VideoStatus() {
	}

	public VideoStatus(String guid) {
		mGUID = guid;
		// The LUID starts equal to the guid.
		mLUID = guid;
	}

	public VideoStatus(VideoStatus copyStatus) {
		mPlaybackStatus = copyStatus.mPlaybackStatus;
		mDurationMs = copyStatus.mDurationMs;
		mPositionMs = copyStatus.mPositionMs;

		mDuration = copyStatus.mDuration;
		mPosition = copyStatus.mPosition;

		mGUID = copyStatus.mGUID;
		mLUID = copyStatus.mLUID;
	}

	/**
	 *	Copies the status from the given object.
	 *
	 * @param copyStatus VideoStatus
	 */
	public void copy(VideoStatus copyStatus) {
		// Locks only this object, not copyStatus, so a copy can be partial if the source changes
		// at the same time.
		synchronized (this) {
			mPlaybackStatus = copyStatus.mPlaybackStatus;
			mDurationMs = copyStatus.mDurationMs;
			mPositionMs = copyStatus.mPositionMs;

			mDuration = copyStatus.mDuration;
			mPosition = copyStatus.mPosition;

			mGUID = copyStatus.mGUID;
			mLUID = copyStatus.mLUID;
		}
	}

	/**
	 * Gets the duration in milliseconds as an int.
	 *
	 * @return int
	 */
	public int getDuration() {
		return mDuration;
	}

	/**
	 * Gets the position in milliseconds as an int.
	 * 
	 * @return int
	 */
	public int getPosition() {
		return mPosition;
	}

	/**
	 * Sets the duration; also updates the millisecond duration.
	 *
	 * @param duration The duration in milliseconds
	 */
	public void setDuration(int duration) {
		mDuration = duration;
		mDurationMs = duration;
	}

	/**
	 * Sets the position; also updates the millisecond position.
	 *
	 * @param position The position in milliseconds
	 */
	public void setPosition(int position) {
		mPosition = position;
		mPositionMs = position;
	}

	/**
	 * Gets the duration in milliseconds.
	 *
	 * @return The duration in milliseconds
	 */
	public long getDurationMs() {
		return mDurationMs;
	}

	/**
	 * Gets the position in milliseconds.
	 * 
	 * @return The position in milliseconds
	 */
	public long getPositionMs() {
		return mPositionMs;
	}

	/**
	 * Setter method for VideoDurationMs
	 *
	 * @param durationMs The duration in milliseconds
	 */
	public void setDurationMs(long durationMs) {
		mDurationMs = durationMs;
		// Narrowing cuts values above Integer.MAX_VALUE; for example 3,000,000,000 ms becomes a
		// negative int, while the long field stays correct.
		mDuration = (int)durationMs;
	}

	/**
	 * Setter method for VideoPositionMs
	 *
	 * @param positionMs The position in milliseconds
	 */
	public void setPositionMs(long positionMs) {
		mPositionMs = positionMs;
		// Same narrowing as setDurationMs: positions past about 24.8 days overflow the int field.
		mPosition = (int)positionMs;
	}

	@Override
	public String toString() {
		return "VideoStatus [ GUID="+mGUID + " LUID=" + mLUID + " Status="+mPlaybackStatus
				+" du="+mDuration
				+" po="+mPosition
				+"]";
	}
}
