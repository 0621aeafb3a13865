/*
 * Abstract hooks an app subclasses to give the SDK a certificate list, a device id, the auto-login
 * choice and a justification intent. It also builds the notifications for a threat, for the
 * running state and for a permission request.
 */
package com.prinevia.zdetection.internal;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.prinevia.zdetection.api.v1.Threat;

import java.util.List;

/**
 * The detection configuration: the app's answers and notifications that the SDK asks for.
 */
public abstract class DetectionConfiguration {
    public abstract String getSupportedCertificates();

    public abstract String getDeviceId(Context context);

    public abstract boolean shouldAttemptAutoLogin();

    public abstract Intent getJustificationIntent(Context context);

    public abstract Notification createThreatNotification(Context context, Threat threat);

    public abstract Notification createRunningNotification(Context context);

    public abstract Notification createPermissionNotification(Context context, Intent permissionIntent, List<String> permissionList);
}
