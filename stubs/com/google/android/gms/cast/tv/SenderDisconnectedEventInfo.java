// Stand-in for the Cast SDK class SenderDisconnectedEventInfo, written for this project's build and tests.
package com.google.android.gms.cast.tv;

/**
 * A sender that went away, and why.
 */
public class SenderDisconnectedEventInfo {

    private final SenderInfo senderInfo;
    private final int reason;

    public SenderDisconnectedEventInfo(SenderInfo senderInfo, int reason) {
        this.senderInfo = senderInfo;
        this.reason = reason;
    }

    public SenderInfo getSenderInfo() {
        return senderInfo;
    }

    public int getDisconnectReason() {
        return reason;
    }
}
