/*
 * Instance methods, both native, for reporting a malicious URL as visited or opened.
 */
package com.prinevia.zdetection.api.v1;

import z9.Loader;

public class ZThreatReporter {

    static {
        Loader.l(1836862546);
    }

    public native void maliciousUrlVisited(String url);
    public native void maliciousUrlOpened(String url);

}
