package com.prinevia.zips.ui;

import android.Manifest;
import android.content.Context;

import com.deutschetelekom.zips.R;
import com.prinevia.zdetection.service.ZVpnService;

/**
 * The text and icon of an alert about the permission (or threat) it is named for. A name without
 * its own text, such as "", gets the generic title and description and no icon.
 */
public class ThreatAlertContent {
    private final int title;
    private final int description;

    public ThreatAlertContent(String name) {
        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(name)) {
            title = R.string.permission_location_title;
            description = R.string.permission_location_description;
        } else if (ZVpnService.VPN_ANDROID_PERMISSION.equals(name)) {
            title = R.string.permission_vpn_title;
            description = R.string.permission_vpn_description;
        } else {
            title = R.string.permission_alert_title;
            description = R.string.permission_alert_generic_description;
        }
    }

    public CharSequence getTitle(Context context) {
        return context.getString(title);
    }

    /**
     * The description; each name has one, so the variant the caller asks for (0) is the only one.
     */
    public CharSequence getDescription(Context context, int variant) {
        return context.getString(description, context.getString(R.string.app_name));
    }

    public CharSequence getGenericDescription(Context context) {
        return context.getString(R.string.permission_alert_generic_description, context.getString(R.string.app_name));
    }

    public int getIconResId() {
        return description == R.string.permission_alert_generic_description ? 0 : R.drawable.ic_warning_notification;
    }
}
