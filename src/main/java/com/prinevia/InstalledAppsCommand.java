/*
 * Lists installed packages as JSON objects: name, path, version, enabled and system flags, install
 * times, installer, label, and the first signing certificate in Base64. System and updated-system
 * apps are included only when argument 0 is true, and they then follow all user apps. An installer
 * lookup that throws leaves that key out, and a label that fails to load becomes "Unknown".
 */
package com.prinevia;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Base64;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstalledAppsCommand implements ZddFunction {
    public final DeviceSecurityHost host;

    public InstalledAppsCommand(DeviceSecurityHost host) {
        this.host = host;
    }

    @Override
    public Object invoke(JSONArray arguments) throws JSONException {
        boolean showSystemApps = arguments.optBoolean(0, false);
        JSONArray userApps = new JSONArray();
        JSONArray systemApps = new JSONArray();
        PackageManager pm = host.context.getPackageManager();
        List<PackageInfo> packs = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);

        for (PackageInfo pi : packs) {
            boolean isSystem = host.isSystemApp(pi.applicationInfo);
            if (!showSystemApps && isSystem) {
                continue;
            }

            JSONObject packageJson = new JSONObject();
            packageJson.put("packageName", pi.packageName);
            packageJson.put("apkPath", pi.applicationInfo.sourceDir);
            // An empty versionName falls back to the versionCode as text, so versionCode 42 gives
            // "42".
            packageJson.put("versionName", TextUtils.isEmpty(pi.versionName) ? Integer.toString(pi.versionCode) : pi.versionName);
            packageJson.put("versionCode", pi.versionCode);
            packageJson.put("enabled", pi.applicationInfo.enabled);
            packageJson.put("isSystemApp", isSystem);
            packageJson.put("firstInstallTime", pi.firstInstallTime);
            packageJson.put("lastUpdateTime", pi.lastUpdateTime);
            String installer = null;
            try {
                // A null installer leaves installerSource out, since JSONObject.put with a null
                // value removes the key.
                installer = pm.getInstallerPackageName(pi.packageName);
                packageJson.put("installerSource", installer);
            } catch (Exception e1) {
            }

            try {
                packageJson.put("label", pi.applicationInfo.loadLabel(pm));
            } catch (Exception e2) {
                packageJson.put("label", "Unknown");
            }
            JSONArray signatures = new JSONArray();
            Signature[] appSignatures = pi.signatures;
            // Only the first signature is encoded, so the array holds at most one entry.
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
        }

        // Appending the system apps after the loop keeps user apps first in the result.
        for (int i = 0; i < systemApps.length(); i++) {
            userApps.put(systemApps.get(i));
        }
        return userApps;
    }
}
