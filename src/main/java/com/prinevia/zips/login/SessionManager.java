/*
 * Reads whether a login session is active from the "zips_login" preferences, the file the
 * enrollment and login-settings classes also read; an unwritten flag counts as false.
 */
package com.prinevia.zips.login;

import android.content.Context;

/**
 * The user's login session, kept across starts.
 */
public class SessionManager {
    private final Context context;

    public SessionManager(Context context) {
        this.context = context;
    }

    public boolean isSessionActive() {
        return context.getSharedPreferences("zips_login", Context.MODE_PRIVATE).getBoolean("session_active", false);
    }
}
