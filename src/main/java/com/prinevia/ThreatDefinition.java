package com.prinevia;

import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;

/**
 * A threat definition: its id, a flag and its severity.
 */
public abstract class ThreatDefinition {
    public final Integer id;
    public final boolean flag;

    public ThreatDefinition(Integer id, boolean flag) {
        this.id = id;
        this.flag = flag;
    }

    public abstract ThreatSeverity b();
}
