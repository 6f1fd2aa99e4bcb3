// Stand-in for the Cast SDK class CastLaunchRequest, written for this project's build and tests.
package com.google.android.gms.cast.tv;

import androidx.annotation.Nullable;

import com.google.android.gms.cast.CredentialsData;

/**
 * The request a sender launched the receiver with.
 */
public class CastLaunchRequest {

    @Nullable
    private final CredentialsData credentialsData;

    public CastLaunchRequest(@Nullable CredentialsData credentialsData) {
        this.credentialsData = credentialsData;
    }

    @Nullable
    public CredentialsData getCredentialsData() {
        return credentialsData;
    }
}
