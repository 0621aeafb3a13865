/*
 * Runnable holding a context and a DeviceCheckCallback, with a native run body; construction
 * stores both, then runs a two-step native setup.
 */
package com.prinevia.zdetection.api.v1;

import android.content.Context;

import z9.Loader;

public class DeviceCheckRunnable implements Runnable {

    public final DeviceCheckCallback callback;
    public final Context appContext;

    static {
        Loader.l(-1681173840);
    }

    private static native Object[] $z9$Bf11fcc95(Context context, DeviceCheckCallback callback);

    private static native void $z9$Ef11fcc95(Object target, Object state);

    public DeviceCheckRunnable(Context context, DeviceCheckCallback callback) {
        this.callback = callback;
        this.appContext = context;
        // The native steps run after both fields are set, so the step given this sees them already
        // assigned.
        Object[] state = $z9$Bf11fcc95(context, callback);
        $z9$Ef11fcc95(this, state);
    }

    @Override
    public native void run();

}
