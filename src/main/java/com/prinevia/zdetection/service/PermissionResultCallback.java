/*
 * Receives the result of the VPN permission request and holds the context, runnable and intent for
 * it. When the VPN permission is granted, the service starts at once. Otherwise any earlier shared
 * timer is cancelled and replaced by one running PermissionCheckTask, which reads context and
 * runnable back from this object.
 */
package com.prinevia.zdetection.service;

import android.content.Context;
import android.content.Intent;

import com.prinevia.zdetection.utils.PermissionResultListener;

import java.util.List;
import java.util.Timer;

class PermissionResultCallback implements PermissionResultListener {
    final Context context;
    final ZVpnService.VpnRunnable runnable;
    private final Intent intent;

    PermissionResultCallback(Context context, ZVpnService.VpnRunnable runnable, Intent intent) {
        this.context = context;
        this.runnable = runnable;
        this.intent = intent;
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    @Override
    public void onPermissionResult(List<String> permissionsGranted, List<String> permissionsDenied, List<String> permissionsDontAsk) {
        if (permissionsGranted.contains(ZVpnService.VPN_ANDROID_PERMISSION)) {
            ZVpnService.start(context, runnable);
        } else {
            if (ZVpnService.permissionCheckTimer != null) {
                try {
                    ZVpnService.permissionCheckTimer.cancel();
                } catch (Exception ex) {
                }
            }
            // Poll until the VPN permission is granted
            ZVpnService.permissionCheckTimer = new Timer();
            // First check after 1000 ms, then every 1000 ms, so with the task's 15-run limit
            // polling stops after about 15 seconds.
            ZVpnService.permissionCheckTimer.scheduleAtFixedRate(new PermissionCheckTask(this), 1000, 1000);
        }
    }

}
