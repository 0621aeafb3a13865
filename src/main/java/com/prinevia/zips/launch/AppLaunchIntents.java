package com.prinevia.zips.launch;

import android.content.Context;
import android.content.Intent;

import com.prinevia.zips.ui.MainActivity;

/**
 * The intents that open the app, and whether the main activity is handling one that carries data.
 */
public class AppLaunchIntents {
    private static final AppLaunchIntents instance = new AppLaunchIntents();

    private boolean active;

    public static AppLaunchIntents getInstance() {
        return instance;
    }

    public static Intent createMainIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    /**
     * Called by the main activity with each intent it is given.
     */
    public void handle(Intent intent) {
        active = intent != null && intent.getData() != null;
    }

    /**
     * Called by the main activity once it has handled its intent.
     */
    public void handled() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }
}
