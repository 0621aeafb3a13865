package com.prinevia.zdeviceevents;

import org.json.JSONException;

/**
 * Listens for one event id on ZDeviceEvents.
 */
public interface DeviceEventListener {
    /**
     * @param payload  the event's payload, or null
     * @param callback where to answer, or null when the sender waits for no answer
     */
    void onEvent(String id, String payload, ZDeviceEventsCallback callback) throws JSONException;
}
