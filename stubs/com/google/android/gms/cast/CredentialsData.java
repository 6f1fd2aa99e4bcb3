// Stand-in for the Cast SDK class CredentialsData, written for this project's build and tests.
package com.google.android.gms.cast;

/**
 * Credentials a sender passes along when it launches the receiver.
 */
public class CredentialsData {

    private final String credentials;
    private final String credentialsType;

    public CredentialsData(String credentials, String credentialsType) {
        this.credentials = credentials;
        this.credentialsType = credentialsType;
    }

    public String getCredentials() {
        return credentials;
    }

    public String getCredentialsType() {
        return credentialsType;
    }
}
