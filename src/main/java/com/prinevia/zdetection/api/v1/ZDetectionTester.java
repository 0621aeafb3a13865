/*
 * Holds native test entry points that take a ThreatType or a ZSimulatedAttack, plus a native
 * varargs info method; its class initializer runs one Loader call and then a native static setup.
 */
package com.prinevia.zdetection.api.v1;

import android.content.Context;

import z9.Loader;

public class ZDetectionTester {

    public static String TAG = null;

    private native void testThreat(ThreatType threatType);

    public native boolean removeAllSimulatedThreats(Context context);

    public native void testARPScanThreat(ZSimulatedAttack attack);

    public native void testARPMITMThreat(ZSimulatedAttack attack);

    public native void testICMPRedirectThreat(ZSimulatedAttack attack);

    public native void testSSLStripThreat(ZSimulatedAttack attack);

    public native void testProxyChangeThreat(ZSimulatedAttack attack);

    public native void testRogueAccessPointThreat(ZSimulatedAttack attack);

    public native void testThreatWithThreatType(ThreatType threatType);

    // Native static initializer
    private static native void $z9$COI();

    public static native void info(String msg, Object... args);

    static {
        // Loader.l runs before $z9$COI, so the native static setup follows it when the class is
        // first initialized.
        Loader.l(1118461043);
        $z9$COI();
    }
}
