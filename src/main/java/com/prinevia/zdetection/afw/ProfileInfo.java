package com.prinevia.zdetection.afw;

import android.content.Context;
import android.os.Process;
import android.os.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's profile in one user: its package and the user's serial number.
 */
public class ProfileInfo {
    private final JSONObject json;

    /** This user's profile. */
    public ProfileInfo(Context context) throws JSONException {
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        json = new JSONObject()
                .put("package", context.getPackageName())
                .put("user", userManager.getSerialNumberForUser(Process.myUserHandle()));
    }

    /** A profile as another user's listener sent it. */
    public ProfileInfo(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJson() {
        return json;
    }
}
