/*
 * A thread that keeps an address and a name, hands both to native code at construction, and runs
 * only native code when started.
 */
package com.prinevia.zdetection;

import z9.Loader;

public class WifiLookupThread extends Thread {
    public final String address;
    public final String name;

    static {
        // Runs once at class initialization, before any native method below is called.
        Loader.l(1146807196);
    }

    public WifiLookupThread(String address, String name) {
        super();
        this.address = address;
        this.name = name;
        // Both fields are set before this native call, and its returned array goes straight to the
        // second native call with this instance.
        final Object[] state = $z9$B3f74f27f(address, name);
        $z9$E3f74f27f(this, state);
    }

    private native static Object[] $z9$B3f74f27f(String address, String name);

    private native static void $z9$E3f74f27f(Object target, Object state);

    @Override
    public native void run();
}
