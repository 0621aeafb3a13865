/*
 * Runnable for a URL scan holding the URL list, a trigger-threat flag, a main-thread-origin flag
 * and a UrlScanResultIF listener; run is native, and the constructor stores all four before a
 * native setup.
 */
package com.prinevia.zdetection.api.v1;

import com.prinevia.zdetection.api.v1.siteinsight.UrlScanResultIF;

import java.util.List;

import z9.Loader;

public class UrlScanRunnable implements Runnable {

    public final List<String> urls;
    public final boolean originatedOnMainThread;
    public final boolean triggerThreat;
    public final UrlScanResultIF urlScanListener;

    static {
        Loader.l(-265594711);
    }

    private static native Object[] $z9$B67047c20(List urls, boolean triggerThreat, boolean originatedOnMainThread, UrlScanResultIF urlScanListener);

    private static native void $z9$E67047c20(Object target, Object state);

    /**
     * Parameters arrive as triggerThreat before originatedOnMainThread, matching the native
     * setup's order, so callers must not swap the two booleans.
     */
    public UrlScanRunnable(final List<String> urls, boolean triggerThreat, boolean originatedOnMainThread, UrlScanResultIF urlScanListener){
        this.originatedOnMainThread = originatedOnMainThread;
        this.urlScanListener = urlScanListener;
        this.urls = urls;
        this.triggerThreat = triggerThreat;
        Object[] state = $z9$B67047c20(urls, triggerThreat, originatedOnMainThread, urlScanListener);
        $z9$E67047c20(this, state);
    }

    @Override
    public native void run();
}
