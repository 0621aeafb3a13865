package com.prinevia.zdetection.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.internal.ZDetectionInternal;

/**
 * The SDK's statistics and policy values, kept across restarts in the shared preferences
 * "zips_statistics": boolean and string stats, counters, and whether threats of a type are
 * collected ("COLLECT_" and the type's name; collected unless set false).
 */
public class ZipsStatistics {
    private static final String PREFERENCES = "zips_statistics";

    private final SharedPreferences preferences;

    private ZipsStatistics(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static ZipsStatistics getInstance(Context context) {
        return new ZipsStatistics(context);
    }

    public static boolean getBooleanStat(String key, boolean defaultValue) {
        return stats().preferences.getBoolean(key, defaultValue);
    }

    public static void setBooleanStat(String key, boolean value) {
        stats().preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * The string stat, or null when it is not set.
     */
    public static String getStat(String key) {
        return stats().preferences.getString(key, null);
    }

    public static synchronized void incStat(String key, long amount) {
        SharedPreferences preferences = stats().preferences;
        preferences.edit().putLong(key, preferences.getLong(key, 0L) + amount).apply();
    }

    public boolean getCollectStat(ThreatType threatType) {
        return preferences.getBoolean("COLLECT_" + threatType.name(), true);
    }

    private static ZipsStatistics stats() {
        return getInstance(ZDetectionInternal.getAppContext());
    }
}
