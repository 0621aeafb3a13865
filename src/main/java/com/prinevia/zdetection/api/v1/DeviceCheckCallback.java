/*
 * Interface with no methods, so implementing it requires nothing.
 */
package com.prinevia.zdetection.api.v1;

public interface DeviceCheckCallback {
}
