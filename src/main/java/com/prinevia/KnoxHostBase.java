package com.prinevia;

import android.content.Context;

import org.json.JSONArray;

/**
 * Base of the hosts whose functions the detection engine calls through ZDD: holds the context and
 * reads the functions' arguments.
 */
public class KnoxHostBase {
    public final Context context;

    public KnoxHostBase(Context context) {
        this.context = context;
    }

    /**
     * The string at index of the function's arguments, or null when it is absent or null.
     */
    public String getStringArgument(JSONArray arguments, int index) {
        return arguments == null || arguments.isNull(index) ? null : arguments.optString(index);
    }
}
