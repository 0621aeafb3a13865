/*
 * Configuration subclass of DetectionConfiguration whose overridden notification, intent,
 * certificate, device-id and auto-login hooks are all native; construction splits into a native
 * step before the superclass constructor and one after it.
 */
package com.prinevia.zdetection.api.v1;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.prinevia.zdetection.internal.DetectionConfiguration;

import java.util.List;

import z9.Loader;

/**
 * This class represents a configuration
 */
public class ZiapDetectionConfiguration extends DetectionConfiguration {

    public DetectionConfiguration configuration;

    static {
        Loader.l(-1194077786);
    }

    private static native Object[] $z9$B9f973a13();

    private static native void $z9$E9f973a13(Object target, Object state);

    // The native pre-initialisation runs before the superclass constructor.
    public ZiapDetectionConfiguration() {
        // Arguments of this(...) are evaluated before any superclass constructor runs, which lets
        // the first native step run first.
        this($z9$B9f973a13());
    }

    private ZiapDetectionConfiguration(Object[] state) {
        super();
        // The second step gets this only after super() has returned, so the superclass state
        // exists when it runs.
        $z9$E9f973a13(this, state);
    }

    @Override
    public native String getSupportedCertificates();

    @Override
    public native String getDeviceId(Context context);

    @Override
    public native boolean shouldAttemptAutoLogin();

    @Override
    public native Intent getJustificationIntent(Context context);

    @Override
    public native Notification createThreatNotification(Context context, Threat threat);

    @Override
    public native Notification createRunningNotification(Context context);

    @Override
    public native Notification createPermissionNotification(Context context, Intent permissionIntent, List<String> permissionList);

}
