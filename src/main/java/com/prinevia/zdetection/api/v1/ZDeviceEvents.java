package com.prinevia.zdetection.api.v1;

import z9.Loader;

/**
 * Utility used to submit events separate from the Ziap Devices.
 * For example, log in and log out events can be submitted here to display
 * them on the MD device details page and in root cause analysis
 */
public class ZDeviceEvents {

    static {
        // Loads the native code behind submit and submitForResponse before either can run.
        Loader.l(1673025447);
    }

    /**
     * Adds no members. Any implementation of this interface can be passed wherever the
     * com.prinevia.zdeviceevents callback type is expected.
     */
    public static interface ZDeviceEventsCallback extends com.prinevia.zdeviceevents.ZDeviceEventsCallback {}

    /**
     * Asynchronously submits custom events for display on the MD device detail page
     * and on record searches and in categorized events in the root cause analysis
     * @param displayName The human readbale name to display for the event
     * @param details A string containing a more detailed description of the event
     */
    public static native void submit(String displayName, String details);

    /**
     * Same as submit but provides feedback from the server side through the provided callback
     * Server responses come back in the format defined in the API documentation, the JSONObject is
     * paresd to any message the backend provides to the client
     * @param displayName The human readbale name to display for the event
     * @param details A string containing a more detailed description of the event
     * @param callback An callback to be called with properly filled in parameters
     */
    public static native void submitForResponse(String displayName, String details, ZDeviceEventsCallback callback);
}
