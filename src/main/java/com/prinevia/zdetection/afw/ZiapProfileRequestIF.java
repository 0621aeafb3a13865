package com.prinevia.zdetection.afw;

/**
 * Receives the answer to a request for the other profile's ProfileInfo.
 */
public interface ZiapProfileRequestIF {
    void onProfileReceived(ProfileInfo profileInfo);

    void onError(Exception e);
}
