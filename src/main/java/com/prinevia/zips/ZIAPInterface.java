package com.prinevia.zips;

/**
 * Configuration values kept in native code, e.g. "WorkManager", the seed of the work-profile
 * listener's keys. The value stays hidden: this is declared native and nothing here binds it.
 */
public class ZIAPInterface {
    public static native String getConfigValueFromNative(String name);
}
