/*
 * Returns the distinct names of packages that declare a broadcast receiver for the intent action
 * given as argument 0.
 */
package com.prinevia;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;

public class ReceiverPackagesCommand implements ZddFunction {
    public final DeviceSecurityHost host;

    public ReceiverPackagesCommand(DeviceSecurityHost host) {
        this.host = host;
    }

    @Override
    public Object invoke(JSONArray arguments) {
        String intentAction = host.getStringArgument(arguments, 0);
        Intent intent = new Intent(intentAction, null);
        PackageManager packageManager = host.context.getPackageManager();
        List<ResolveInfo> ris = packageManager.queryBroadcastReceivers(intent, 0);
        // The HashSet keeps one entry per package even when it has several matching receivers, so
        // the output order is unspecified.
        HashSet<String> packages = new HashSet<>();
        for (ResolveInfo ri : ris) {
            packages.add(ri.activityInfo.applicationInfo.packageName);
        }

        JSONArray response = new JSONArray();
        for (String packageName : packages) {
            response.put(packageName);
        }

        return response;
    }
}
