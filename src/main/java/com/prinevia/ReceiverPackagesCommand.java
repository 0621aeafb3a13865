package com.prinevia;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;

public class ReceiverPackagesCommand implements ZddFunction {
    public final DeviceSecurityHost commandContext;

    public ReceiverPackagesCommand(DeviceSecurityHost commandContext) {
        this.commandContext = commandContext;
    }

    @Override
    public Object invoke(JSONArray arguments) {
        KnoxHostBase host = commandContext;
        String intentAction = host.getStringArgument(arguments, 0x0);
        Intent intent = new Intent(intentAction, null);
        PackageManager packageManager = host.context.getPackageManager();
        List<ResolveInfo> ris = packageManager.queryBroadcastReceivers(intent, 0x0);
        HashSet<String> pkg = new HashSet<>();
        for (ResolveInfo ri : ris) {
            pkg.add(ri.activityInfo.applicationInfo.packageName);
        }

        JSONArray response = new JSONArray();
        for (String packageName : pkg) {
            response.put(packageName);
        }

        return response;
    }
}
