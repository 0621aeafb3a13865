/*
 * Declares nothing; ZDeviceEvents.submit always passes null for it.
 */
package com.prinevia.zdeviceevents;

public interface ZDeviceEventsCallback {
}
