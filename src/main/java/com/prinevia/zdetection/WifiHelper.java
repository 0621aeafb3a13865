/*
 * Reads the device's current Wi-Fi connection from system services: whether the active network is
 * a connected Wi-Fi one, and the SSID and BSSID of the current connection. The SSID and BSSID
 * lookups share one private helper, and each public method gives null or false when a service or
 * the connection is missing.
 */
package com.prinevia.zdetection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The Wi-Fi network the device is connected to.
 */
public class WifiHelper {
    /**
     * The placeholder SSID WifiInfo reports when the real one cannot be read; getCurrentSSID maps
     * it to null.
     */
    private static final String UNKNOWN_SSID = "<unknown ssid>";

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // True only for a connected Wi-Fi network; with no service or no active network it is
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The SSID without its quotes, or null when not known.
     */
    public static String getCurrentSSID(Context context) {
        WifiInfo info = connectionInfo(context);
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || ssid.equals(UNKNOWN_SSID)) {
            return null;
        }
        // Strips one pair of surrounding quotes, e.g. "Home" in quotes becomes Home; the length
        // check keeps a lone quote character from reaching substring(1, 0), which would throw.
        return ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")
                ? ssid.substring(1, ssid.length() - 1) : ssid;
    }

    /**
     * The access point's MAC address, or null when not known.
     */
    public static String getCurrentBSSID(Context context) {
        WifiInfo info = connectionInfo(context);
        return info == null ? null : info.getBSSID();
    }

    private static WifiInfo connectionInfo(Context context) {
        WifiManager wifiManager = context.getApplicationContext().getSystemService(WifiManager.class);
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }
}
