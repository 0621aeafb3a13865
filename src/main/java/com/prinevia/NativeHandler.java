/*
 * Interface of two a methods: one maps a JSONObject to another, the other returns a String.
 */
package com.prinevia;

import android.content.Context;

import org.json.JSONObject;

public interface NativeHandler {
    JSONObject a(Context context, JSONObject object);

    String a();
}
