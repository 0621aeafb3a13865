/*
 * Runnable pairing a ZDDRuleResult with a UrlScanRunnable; run is native, and construction stores
 * both before a two-step native setup.
 */
package com.prinevia.zdetection.api.v1;

import com.prinevia.zdd.ZDDRuleResult;

import z9.Loader;

public class UrlRuleResultRunnable implements Runnable {

    public final ZDDRuleResult ruleResult;
    public final UrlScanRunnable outer;

    static {
        Loader.l(96185517);
    }

    private static native Object[] $z9$B9901482c(UrlScanRunnable outer, ZDDRuleResult ruleResult);

    private static native void $z9$E9901482c(Object target, Object state);

    public UrlRuleResultRunnable(UrlScanRunnable outer, ZDDRuleResult ruleResult) {
        this.ruleResult = ruleResult;
        this.outer = outer;
        // The array built from the arguments is passed, with this, to the second native step.
        Object[] state = $z9$B9901482c(outer, ruleResult);
        $z9$E9901482c(this, state);
    }

    @Override
    public native void run();

}
