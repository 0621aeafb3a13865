package com.prinevia.zips;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's login values kept across starts: the stored device id and the auto-login override.
 */
public class DeviceIdStore {
    /**
     * The stored device id, or null when none is stored.
     */
    public static String getDeviceId(Context context) {
        return preferences(context).getString("device_id", null);
    }

    /**
     * Whether to log in without the user, when that is set; null when it is not.
     */
    public static Boolean getAutoLoginOverride() {
        SharedPreferences preferences = preferences(ZipsApp.getInstance());
        return preferences.contains("auto_login") ? preferences.getBoolean("auto_login", false) : null;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("zips_login", Context.MODE_PRIVATE);
    }
}
