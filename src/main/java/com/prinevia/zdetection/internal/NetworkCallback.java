package com.prinevia.zdetection.internal;

/**
 * Told when a network other than a VPN connects or disconnects (ZDetectionInternal).
 */
public interface NetworkCallback {
    /**
     * @param isZNetwork whether the network is this app's VPN
     */
    void onConnect(String networkId, boolean isZNetwork);

    void onDisconnect(String networkId);
}
