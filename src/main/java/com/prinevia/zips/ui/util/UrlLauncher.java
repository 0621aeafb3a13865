package com.prinevia.zips.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a URL in a browser.
 */
public class UrlLauncher {
    private final Activity activity;
    private final boolean finishActivity;
    private final boolean external;

    /**
     * @param finishActivity closes the activity once the browser is opened
     * @param external       opens the browser in a task of its own rather than on top of the app
     */
    public UrlLauncher(Activity activity, boolean finishActivity, boolean external) {
        this.activity = activity;
        this.finishActivity = finishActivity;
        this.external = external;
    }

    public void open(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (external) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
        if (finishActivity) {
            activity.finish();
        }
    }
}
