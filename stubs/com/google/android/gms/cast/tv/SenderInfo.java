// Stand-in for the Cast SDK class SenderInfo, written for this project's build and tests.
package com.google.android.gms.cast.tv;

/**
 * A connected sender: its id, user agent and the request it launched the receiver with.
 */
public class SenderInfo {

    private final String senderId;
    private final String userAgent;
    private final CastLaunchRequest launchRequest;

    public SenderInfo(String senderId, String userAgent, CastLaunchRequest launchRequest) {
        this.senderId = senderId;
        this.userAgent = userAgent;
        this.launchRequest = launchRequest;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public CastLaunchRequest getCastLaunchRequest() {
        return launchRequest;
    }
}
