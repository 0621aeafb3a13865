package com.prinevia.zdetection.internal;

import android.content.Context;

/**
 * The SDK's internal state, shared by its parts.
 */
public class ZDetectionInternal {
    private static Context appContext;
    private static volatile boolean checkActivationStatus;

    /** The app hands its context over when it starts (ZipsApp.onCreate). */
    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Whether this profile's detection waits to be activated through the app in the other profile
     * (AfwConfigListener). The SDK's start, hidden code, sets it.
     */
    public static void setCheckActivationStatus(boolean check) {
        checkActivationStatus = check;
    }

    public static boolean getCheckActivationStatus() {
        return checkActivationStatus;
    }
}
