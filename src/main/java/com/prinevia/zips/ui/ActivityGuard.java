package com.prinevia.zips.ui;

import android.app.Activity;
import android.content.Context;

import com.deutschetelekom.zips.R;

/**
 * Guards a screen against taps through another app's window: touches that arrive while another
 * window covers the screen are dropped.
 */
public class ActivityGuard {
    private final boolean enabled;

    public ActivityGuard(Context context) {
        enabled = context.getResources().getBoolean(R.bool.feature_activity_guard);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void apply(Activity activity) {
        activity.findViewById(android.R.id.content).setFilterTouchesWhenObscured(true);
    }
}
