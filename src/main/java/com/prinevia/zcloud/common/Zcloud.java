package com.prinevia.zcloud.common;

/**
 * The cloud protocol's types that the command handlers and ThreatUtil name.
 */
public final class Zcloud {
    private Zcloud() {
    }

    /** A general command sent by the cloud. */
    public static final class zGeneralCommand {
    }

    /** The names of the general commands. */
    public enum generic_command_names {
    }

    /** A device's posture. */
    public enum severity {
    }
}
