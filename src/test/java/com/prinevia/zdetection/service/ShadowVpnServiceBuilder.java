package com.prinevia.zdetection.service;

import android.net.InetAddresses;
import android.net.VpnService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Robolectric runs Android's VpnService.Builder on the JVM, whose InetAddress lacks libcore's
 * parseNumericAddress that the builder's String overloads call. These parse the numeric address
 * as Android does and hand it to the InetAddress overloads. Set for every test in
 * robolectric.properties, so that all tests share one sandbox.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    @RealObject
    private VpnService.Builder builder;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        return builder.addAddress(InetAddresses.parseNumericAddress(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        return builder.addRoute(InetAddresses.parseNumericAddress(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        return builder.addDnsServer(InetAddresses.parseNumericAddress(address));
    }
}
