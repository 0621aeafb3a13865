package com.prinevia.zdetection.threats;

import z9.Loader;

public class ThreatUtil$2 {
    /**
     * Declared null here; Java code reads null unless the native static initialisation assigns it.
     */
    public static final int[] $SwitchMap$com$prinevia$zdetection$api$v1$enums$ThreatSeverity = null;

    static {
        Loader.l(587072975);
        $z9$COI();
    }

    // Static initialisation is done in native code
    private static native void $z9$COI();
}
