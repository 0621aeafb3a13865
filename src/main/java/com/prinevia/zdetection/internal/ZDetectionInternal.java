package com.prinevia.zdetection.internal;

import android.content.Context;

/**
 * The SDK's internal state, shared by its parts.
 */
public class ZDetectionInternal {
    private static Context appContext;

    /** The app hands its context over when it starts (ZipsApp.onCreate). */
    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
