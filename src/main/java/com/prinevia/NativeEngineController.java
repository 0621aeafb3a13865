/*
 * A NativeHandler with two native methods plus a third native method taking a ZEngineState. A
 * static block calls Loader.l with a fixed number on class load.
 */
package com.prinevia;

import android.content.Context;

import com.prinevia.zdetection.api.v1.enums.ZEngineState;

import org.json.JSONObject;

import z9.Loader;

public class NativeEngineController implements NativeHandler {
    static {
        Loader.l(351572670);
    }

    @Override
    public native JSONObject a(Context context, JSONObject jsonObject);

    @Override
    public native String a();

    public final native void a(ZEngineState state);
}
