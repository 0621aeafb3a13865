package com.prinevia.zips.login;

import android.content.Context;

/**
 * The device's enrollment, kept across starts: whether one is under way.
 */
public class EnrollmentManager {
    private final Context context;

    public EnrollmentManager(Context context) {
        this.context = context;
    }

    public boolean isEnrolling() {
        return context.getSharedPreferences("zips_login", Context.MODE_PRIVATE).getBoolean("enrolling", false);
    }
}
