/*
 * Answers network questions from the context that UtilsManager keeps: whether the active network
 * is Wi-Fi or Ethernet, the connected Wi-Fi's SSID and BSSID, and a local IPv4 address. When the
 * context is unset or a system service is missing, the methods return false or null, and a failed
 * interface listing gives "", so callers can ask before UtilsManager.init has run.
 */
package tv.belsario.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network facts read from the platform's connectivity, Wi-Fi and network-interface services.
 */
public class NetworkUtils {

    public static final String TAG = "VZBSDK_NetworkUtils";

    /**
     * True when the active network is connected over Wi-Fi or Ethernet.
     */
    public static boolean isConnectedToWiFiOrLAN() {
        Context context = UtilsManager.getContext();
        // Without init there is no context, and that counts as not connected.
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        // A network that is present but still connecting counts as false, and so does a connected
        // cellular or other type.
        return info != null && info.isConnected() &&
                (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
    }

    public static String getWifiSSID() {
        WifiInfo info = wifiInfo();
        return info != null ? info.getSSID() : null;
    }

    public static String getWifiBSSID() {
        WifiInfo info = wifiInfo();
        return info != null ? info.getBSSID() : null;
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback, or "" when there is none.
     */
    public String getIPV4Address() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                // Interfaces and addresses are taken in the order the platform lists them, so with
                // both Wi-Fi and Ethernet up the result is whichever comes first; IPv6 addresses
                // are skipped.
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // A failure here is logged and ends in "", the same value as no address found.
            Logger.e(TAG, "Failed to read the network interfaces", e);
        }
        return "";
    }

    private static WifiInfo wifiInfo() {
        Context context = UtilsManager.getContext();
        if (context == null) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null ? wifiManager.getConnectionInfo() : null;
    }
}
