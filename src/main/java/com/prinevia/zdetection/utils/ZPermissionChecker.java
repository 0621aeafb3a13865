package com.prinevia.zdetection.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;

import com.prinevia.zdetection.service.ZVpnService;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the permissions the SDK needs. ZVpnService.VPN_ANDROID_PERMISSION stands for the user's
 * consent to this app's VPN: granted when VpnService.prepare gives no intent. An interactive
 * checker asks the user for a missing consent with prepare's intent; either way the permission is
 * reported denied until the user has consented.
 */
public class ZPermissionChecker {
    private final Context context;
    private boolean interactive;

    public ZPermissionChecker(Context context, boolean interactive) {
        this.context = context;
        this.interactive = interactive;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    /**
     * Tells the listener the granted and denied permissions; none is marked "don't ask again",
     * since no system dialog is shown that could be refused for good.
     */
    public void requestPermissions(PermissionResultListener listener, List<String> permissions) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ZVpnService.VPN_ANDROID_PERMISSION.equals(permission)) {
                Intent consent = VpnService.prepare(context);
                if (consent == null) {
                    granted.add(permission);
                    continue;
                }
                if (interactive) {
                    context.startActivity(consent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                denied.add(permission);
            } else if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }
        listener.onPermissionResult(granted, denied, new ArrayList<>());
    }
}
