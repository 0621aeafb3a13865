package com.prinevia.zdetection.api.v1;

import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;

/**
 * A threat the SDK detected.
 */
public interface Threat {
    /** The threat's type, or null when its legacy id names none. */
    ThreatType getThreatType();

    ThreatSeverity getThreatSeverity();

    String getThreatUUID();

    /** The type's name to show: its string, or the unknown-event string when it has none. */
    String getHumanThreatName();

    /** The alert text: as HTML when html is true, else rendered from that HTML. */
    CharSequence getAlertText(boolean html);
}
