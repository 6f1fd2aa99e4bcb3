/*
 * Immutable record of the sender device behind a custom event. The four strings are stored as
 * given, without null checks, and toString prints each of them.
 */
package tv.belsario.screen.api.messages;

import androidx.annotation.NonNull;

/**
 * The sender device that sent a custom event.
 */
public class SenderInfo {

    private final String friendlyName;
    private final String deviceId;
    private final String deviceType;
    private final String networkSessionId;

    public SenderInfo(String friendlyName, String deviceId, String deviceType, String networkSessionId) {
        this.friendlyName = friendlyName;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.networkSessionId = networkSessionId;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getNetworkSessionId() {
        return networkSessionId;
    }

    @Override
    @NonNull
    public String toString() {
        // Null fields print as "null" instead of failing, because string concatenation converts
        // them.
        return "SenderInfo [ name = " + friendlyName + " id = " + deviceId + " type = " + deviceType
                + " session = " + networkSessionId + " ]";
    }
}
