/*
 * Registers a Wi-Fi network callback and keeps the newest available network in a static field.
 * wifiNetwork stays null until watch has been called and a network arrives.
 */
package com.prinevia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

/**
 * Holds the Wi-Fi network while one is available, for requests that must go over Wi-Fi.
 */
public class NetworkHolder {
    /**
     * Volatile because the callback thread writes this field while other threads read it.
     */
    public static volatile Network wifiNetwork;

    public static void watch(Context context) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
        cm.registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                wifiNetwork = network;
            }

            @Override
            public void onLost(Network network) {
                // Clears the field only for the held network, so an older network's loss never
                // clears a newer one.
                if (network.equals(wifiNetwork)) {
                    wifiNetwork = null;
                }
            }
        });
    }
}
