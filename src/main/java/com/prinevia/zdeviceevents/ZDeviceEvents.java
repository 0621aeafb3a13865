/*
 * Registrations sit in a copy-on-write list, so listen and unlisten may run from any thread, even
 * during a delivery. submit matches each registration by exact id and always hands listeners a
 * null callback. A listener's JSONException is only logged, and the loop goes on to the rest.
 */
package com.prinevia.zdeviceevents;

import com.prinevia.DeviceEventRegistration;
import com.prinevia.zlog.ZLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

/**
 * The SDK's event bus: a submitted event goes, on the submitting thread, to every listener of its
 * id.
 */
public class ZDeviceEvents {
    private static final ZDeviceEvents INSTANCE = new ZDeviceEvents();

    /**
     * submit walks a snapshot of this list, so a listener that unlistens while it is being called
     * does not disturb the loop. Listening twice means two deliveries.
     */
    private final List<DeviceEventRegistration> registrations = new CopyOnWriteArrayList<>();

    public static ZDeviceEvents getInstance() {
        return INSTANCE;
    }

    public DeviceEventRegistration listen(String id, DeviceEventListener listener) {
        DeviceEventRegistration registration = new DeviceEventRegistration(id, listener);
        registrations.add(registration);
        return registration;
    }

    /**
     * Pass the registration that listen returned; the list is searched with it.
     */
    public void unlisten(DeviceEventRegistration registration) {
        registrations.remove(registration);
    }

    public void submit(String id) {
        submit(id, null);
    }

    /**
     * With no matching registration the event is simply dropped. An unchecked exception from a
     * listener is not caught, so it stops delivery to the listeners after it.
     */
    public void submit(String id, String payload) {
        for (DeviceEventRegistration registration : registrations) {
            if (registration.eventId.equals(id)) {
                try {
                    registration.listener.onEvent(id, payload, null);
                } catch (JSONException e) {
                    ZLog.w("ZDeviceEvents: bad payload for " + id, e);
                }
            }
        }
    }
}
