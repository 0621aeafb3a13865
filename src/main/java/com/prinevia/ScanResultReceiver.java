/*
 * Receives the Wi-Fi scan broadcast for DeviceSecurityHost.scanWifi. It copies the owner's scan
 * results into the shared list and opens the condition variable scanWifi waits on.
 */
package com.prinevia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.ConditionVariable;

import java.util.List;

public class ScanResultReceiver extends BroadcastReceiver {
    public final DeviceSecurityHost owner;
    public final List scanResults;
    public final ConditionVariable scanDone;

    public ScanResultReceiver(DeviceSecurityHost owner, List scanResults, ConditionVariable scanDone) {
        this.owner = owner;
        this.scanResults = scanResults;
        this.scanDone = scanDone;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // An empty result list leaves the variable closed, so scanWifi keeps waiting for a
            // later broadcast or its timeout. An exception opens it so the wait ends at once.
            if ((owner.wifiManager.getScanResults() != null) && (owner.wifiManager.getScanResults().size() > 0)) {
                scanResults.addAll(owner.wifiManager.getScanResults());
                scanDone.open();
            }
        } catch (Exception e) {
            scanDone.open();
        }
    }
}
