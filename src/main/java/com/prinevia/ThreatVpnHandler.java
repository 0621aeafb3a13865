/*
 * Empty interface; it declares no methods for implementers.
 */
package com.prinevia;

public interface ThreatVpnHandler {
}
