package com.prinevia.zips.ui.util;

import android.content.Context;

import com.deutschetelekom.zips.R;

/**
 * The app's feature flags, kept as bool resources (res/values/features.xml).
 */
public final class AppFeatures {

    private AppFeatures() {
    }

    /**
     * Links open in a browser task of their own rather than on top of the app's screens.
     */
    public static boolean isExternalBrowser(Context context) {
        return context.getResources().getBoolean(R.bool.feature_external_browser);
    }

    public static boolean isEulaEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.feature_eula);
    }

    public static boolean hasEulaActivity(Context context) {
        return context.getResources().getBoolean(R.bool.feature_eula_activity);
    }

    public static boolean isPrivacyPolicyEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.feature_privacy_policy);
    }

    public static boolean hasLocalPrivacyPolicy(Context context) {
        return context.getResources().getBoolean(R.bool.feature_local_privacy_policy);
    }

    public static boolean isImpressumEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.feature_impressum);
    }

    public static boolean isTutorialEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.feature_tutorial);
    }
}
