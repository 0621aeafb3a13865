package com.prinevia.zdetection.api.v1.siteinsight;

import android.app.Notification;
import android.content.Context;

/**
 * The app's side of the VPN's foreground notification.
 */
public interface VpnNotificationCallback {
    Notification createNotification(Context context);
}
