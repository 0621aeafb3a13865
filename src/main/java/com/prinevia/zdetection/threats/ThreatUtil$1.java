/*
 * Runnable that captures a threat type, a record limit and a Context when constructed, and does
 * its work in the native run method.
 */
package com.prinevia.zdetection.threats;

import android.content.Context;

import com.prinevia.zdetection.api.v1.ThreatType;

import z9.Loader;

public class ThreatUtil$1
implements Runnable {
    public final int val$maxSize;
    public final ThreatType val$threatType;
    public final Context val$context;

    static {
        Loader.l(-206363761);
    }

    // Native constructor state: built by the first call, applied to the instance by the second
    private static native Object[] $z9$Bffd0a886(ThreatType threatType, int maxRecords, Context callingContext);
    private static native void $z9$Effd0a886(Object target, Object state);

    public ThreatUtil$1(final ThreatType threatType, final int maxRecords, final Context callingContext) {
        val$maxSize = maxRecords;
        val$threatType = threatType;
        val$context = callingContext;
        // The three final fields are assigned before this point, so the native state builder and
        // apply step run on an instance whose captured values are already set.
        Object[] state = $z9$Bffd0a886(threatType, maxRecords, callingContext);
        $z9$Effd0a886(this, state);
    }

	@Override
    public native void run();
}
