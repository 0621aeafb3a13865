package com.prinevia;

import com.prinevia.zdeviceevents.DeviceEventListener;

/**
 * One listener listening for one event id on the SDK's event bus; hand it back to unlisten.
 */
public final class DeviceEventRegistration {
    public final String eventId;
    public final DeviceEventListener listener;

    public DeviceEventRegistration(String eventId, DeviceEventListener listener) {
        this.eventId = eventId;
        this.listener = listener;
    }
}
