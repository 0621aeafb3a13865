package com.prinevia;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Base64;

import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstalledAppsCommand implements ZddFunction {
    public final DeviceSecurityHost commandContext;

    public InstalledAppsCommand(DeviceSecurityHost commandContext) {
        this.commandContext = commandContext;
    }

    @Override
    public Object invoke(JSONArray arguments) throws JSONException {
        DeviceSecurityHost context = commandContext;
        boolean showSystemApps = arguments.optBoolean(0x0, false);
        Objects.requireNonNull(context);
        String q = "installedApps(" + showSystemApps + ")";
        JSONArray userApps = new JSONArray();
        JSONArray systemApps = new JSONArray();
        PackageManager pm = context.context.getPackageManager();
        List<PackageInfo> packs = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);

        for (PackageInfo pi : packs) {
            boolean isSystem = context.isSystemApp(pi.applicationInfo);
            if (!showSystemApps && isSystem) {
                continue;
            }

            JSONObject packageJson = new JSONObject();
            packageJson.put("packageName", pi.packageName);
            packageJson.put("apkPath", pi.applicationInfo.sourceDir);
            packageJson.put("versionName", TextUtils.isEmpty(pi.versionName) ? Integer.toString(pi.versionCode) : pi.versionName);
            packageJson.put("versionCode", pi.versionCode);
            packageJson.put("enabled", pi.applicationInfo.enabled);
            packageJson.put("isSystemApp", isSystem);
            packageJson.put("firstInstallTime", pi.firstInstallTime);
            packageJson.put("lastUpdateTime", pi.lastUpdateTime);
            String installer = null;
            try {
                installer = pm.getInstallerPackageName(pi.packageName);
                packageJson.put("installerSource", installer);
            } catch (Exception e1) {
                String q1 = "\tError: " + e1;
            }

            try {
                packageJson.put("label", pi.applicationInfo.loadLabel(pm));
            } catch (Exception e2) {
                packageJson.put("label", "Unknown");
            }
            JSONArray signatures = new JSONArray();
            Signature[] appSignatures = pi.signatures;
            if (appSignatures.length > 0) {
                String base64Signature = Base64.encodeToString(appSignatures[0].toByteArray(),
                                                               Base64.NO_WRAP);
                signatures.put(base64Signature);
            }
            packageJson.put("signatures", signatures);

            if (isSystem) {
                systemApps.put(packageJson);
            } else {
                userApps.put(packageJson);
            }
            String q2 = "\tPackage: " + pi.packageName + " isSystem: " + isSystem + " installer: " + installer;
        }

        String q3 = "\tinstalledApps count : " + userApps.length() + "(regular) " + systemApps.length() + "(system)";
        for (int i = 0; i < systemApps.length(); i++) {
            userApps.put(systemApps.get(i));
        }
        return userApps;
    }
}
