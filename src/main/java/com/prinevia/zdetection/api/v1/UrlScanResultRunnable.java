/*
 * Runnable holding two URL lists, one typed as strings and one raw, together with a
 * UrlScanRunnable; run is native and construction stores all three before a native setup.
 */
package com.prinevia.zdetection.api.v1;

import java.util.List;

import z9.Loader;

public class UrlScanResultRunnable implements Runnable {

    public final List<String> safeUrls;
    /**
     * flaggedUrls is a raw List, so its element type is not checked at compile time.
     */
    public final List flaggedUrls;
    public final UrlScanRunnable outer;

    static {
        Loader.l(589832113);
    }

    private static native Object[] $z9$B37cfc609(UrlScanRunnable outer, List safeUrls, List flaggedUrls);

    private static native void $z9$E37cfc609(Object target, Object state);

    public UrlScanResultRunnable(UrlScanRunnable outer, final List<String> safeUrls, final List flaggedUrls) {
        this.flaggedUrls = flaggedUrls;
        this.safeUrls = safeUrls;
        this.outer = outer;
        Object[] state = $z9$B37cfc609(outer, safeUrls, flaggedUrls);
        $z9$E37cfc609(this, state);
    }

    @Override
    public native void run();

}
