// Stand-in for the Cast SDK class SeekRequestData, written for this project's build and tests.
package com.google.android.gms.cast.tv.media;

import androidx.annotation.Nullable;

import com.google.android.gms.cast.RequestData;

import org.json.JSONObject;

/**
 * A sender's seek: the position to go to and whether to play or pause afterwards.
 */
public class SeekRequestData extends RequestData {

    @Nullable
    private final Long currentTime;
    private final int resumeState;

    /**
     * @param currentTime position in milliseconds, or null when the sender gave none
     * @param resumeState what to do after seeking (0 keep the current state)
     */
    public SeekRequestData(@Nullable Long currentTime, int resumeState, @Nullable JSONObject customData) {
        super(customData);
        this.currentTime = currentTime;
        this.resumeState = resumeState;
    }

    @Nullable
    public Long getCurrentTime() {
        return currentTime;
    }

    public int getResumeState() {
        return resumeState;
    }
}
