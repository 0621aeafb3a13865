package com.prinevia.zdetection.api.v1;

/**
 * The kinds of threat. A threat's JSON names its type by the constant's ordinal (legacyThreatId).
 */
public enum ThreatType {
    MALICIOUS_WEBSITE,
    MALICIOUS_WEBSITE_OPENED,
    UNSECURED_WIFI_NETWORK
}
