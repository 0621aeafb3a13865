/*
 * Comparator over database Threat records that keeps a reference to the ThreatUtil$1 runnable that
 * created it; the ordering is computed by the native compare method.
 */
package com.prinevia.zdetection.threats;

import com.prinevia.zdetection.db.model.Threat;

import java.util.Comparator;

import z9.Loader;

public class ThreatUtil$1$1
implements Comparator<Threat> {
    public final ThreatUtil$1 this$0;

    static {
        Loader.l(2117612524);
    }

    public ThreatUtil$1$1(ThreatUtil$1 outer) {
        this$0 = outer;
    }

    @Override
    public native int compare(Threat lhs, Threat rhs);
}
