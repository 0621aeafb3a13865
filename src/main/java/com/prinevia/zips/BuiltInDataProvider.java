package com.prinevia.zips;

import com.deutschetelekom.zips.R;

/**
 * Values built into the app, kept as resources (empty unless a build sets them).
 */
public class BuiltInDataProvider {
    private static final BuiltInDataProvider instance = new BuiltInDataProvider();

    public enum Source {
        BUILT_IN
    }

    public static BuiltInDataProvider getInstance() {
        return instance;
    }

    public String getValue(Source source) {
        return ZipsApp.getInstance().getString(R.string.built_in_data);
    }
}
