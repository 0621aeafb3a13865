/*
 * A NativeHandler whose two methods are native; a static block calls Loader.l with a fixed number
 * on class load.
 */
package com.prinevia;

import android.content.Context;

import org.json.JSONObject;

import z9.Loader;

public class NativeDataSource implements NativeHandler {
    static {
        Loader.l(843023516);
    }

    @Override
    public native JSONObject a(Context context, JSONObject object);

    @Override
    public native String a();
}
