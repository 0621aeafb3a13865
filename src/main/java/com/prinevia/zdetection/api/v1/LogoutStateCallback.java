/*
 * DetectionStateCallback whose state-change handler is native; the constructor keeps the context,
 * the pre-logout acceptor string and the reset flag in public final fields, then passes the same
 * three values to a native setup.
 */
package com.prinevia.zdetection.api.v1;

import android.content.Context;

import z9.Loader;

public class LogoutStateCallback implements DetectionStateCallback {

    public final Context context;
    public final String acceptorBeforeLogout;
    public final boolean forceReset;

    static {
        Loader.l(1781313550);
    }

    private static native Object[] $z9$Bed090b1a(boolean resetSeId, String acceptorBeforeLogout, Context context);

    private static native void $z9$Eed090b1a(Object target, Object state);

    public LogoutStateCallback(boolean resetSeId, String acceptorBeforeLogout, Context context) {
        this.context = context;
        this.acceptorBeforeLogout = acceptorBeforeLogout;
        // The parameter resetSeId is stored under the name forceReset.
        this.forceReset = resetSeId;
        Object[] state = $z9$Bed090b1a(resetSeId, acceptorBeforeLogout, context);
        $z9$Eed090b1a(this, state);
    }

    @Override
    public native void onStateChanged(DetectionState oldState, DetectionState newState);

}
