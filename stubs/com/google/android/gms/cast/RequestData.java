// Stand-in for the Cast SDK class RequestData, written for this project's build and tests.
package com.google.android.gms.cast;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Data carried by a sender's media command.
 */
public class RequestData {

    @Nullable
    private final JSONObject customData;

    public RequestData(@Nullable JSONObject customData) {
        this.customData = customData;
    }

    @Nullable
    public JSONObject getCustomData() {
        return customData;
    }
}
