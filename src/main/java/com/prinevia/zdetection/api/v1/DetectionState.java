/*
 * Detection states; CRITICAL_ALERT is the only constant declared.
 */
package com.prinevia.zdetection.api.v1;

public enum DetectionState {
    CRITICAL_ALERT
}
