package com.prinevia.zips.bus.events;

/**
 * Posted when the user declines the EULA: the app closes.
 */
public class EulaDeclinedEvent {
}
