/*
 * Timer task that checks, each time it runs, whether VpnService.prepare still asks for VPN
 * consent. Once no consent intent is returned, it starts the service with the callback's context
 * and runnable. It gives up after 15 runs. Either way it cancels itself and the shared static
 * timer.
 */
package com.prinevia.zdetection.service;

import android.content.Intent;
import android.net.VpnService;

import java.util.TimerTask;

class PermissionCheckTask extends TimerTask {
    int checkCount;

    private final PermissionResultCallback resultCallback;

    PermissionCheckTask(PermissionResultCallback resultCallback) {
        this.checkCount = 0;
        this.resultCallback = resultCallback;
    }

    @Override
    public void run() {
        this.checkCount++;
        Intent vpnIntent = VpnService.prepare(resultCallback.context);
        if (vpnIntent == null) {
            ZVpnService.start(resultCallback.context, resultCallback.runnable);
            this.cancel();
            if (ZVpnService.permissionCheckTimer != null) {
                ZVpnService.permissionCheckTimer.cancel();
            }
            ZVpnService.permissionCheckTimer = null;
        } else if (this.checkCount >= 15) {
            // Clearing is_starting lets enableLocalVpnAndAskPermission run again, since it returns
            // early while the flag is set.
            ZVpnService.is_starting = false;
            this.cancel();
            if (ZVpnService.permissionCheckTimer != null) {
                ZVpnService.permissionCheckTimer.cancel();
            }
            ZVpnService.permissionCheckTimer = null;
        }
    }

}
