package com.prinevia.zips.bus.events;

/**
 * Posted when the user accepts the EULA.
 */
public class EulaAcceptedEvent {
}
