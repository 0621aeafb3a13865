package com.prinevia.zips.login;

import android.content.Context;

/**
 * The login settings, kept across starts: whether the user must log in by hand.
 */
public class LoginSettings {
    private final Context context;

    public LoginSettings(Context context) {
        this.context = context;
    }

    public boolean isManualLoginRequired() {
        return context.getSharedPreferences("zips_login", Context.MODE_PRIVATE).getBoolean("manual_login_required", false);
    }
}
