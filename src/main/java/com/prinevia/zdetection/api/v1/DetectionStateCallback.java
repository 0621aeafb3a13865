/*
 * Callback told of a state change, with old and new states.
 */
package com.prinevia.zdetection.api.v1;

public interface DetectionStateCallback {
    void onStateChanged(DetectionState oldState, DetectionState newState);
}
