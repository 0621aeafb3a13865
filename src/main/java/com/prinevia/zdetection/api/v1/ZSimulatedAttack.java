package com.prinevia.zdetection.api.v1;

import z9.Loader;

public class ZSimulatedAttack {

    /**
     * Public fields and native accessors both exist for the same values. Writing a field directly
     * skips the setter.
     */
    public String ip;
    public String mac;
    public String gatewayIP;
    public String gatewayMAC;

    static {
        Loader.l(603272591);
    }

    /** Gets IP */
    public native String getIp();

    /** Sets IP */
    public native void setIp(String ip);

    /** Gets MAC */
    public native String getMac();

    /** Sets MAC */
    public native void setMac(String mac);

    /** Gets Gateway IP */
    public native String getGatewayIP();

    /** Sets Gateway IP */
    public native void setGatewayIP(String gatewayIP);

    /** Gets Gateway MAC */
    public native String getGatewayMAC();

    /** Sets Gateway MAC */
    public native void setGatewayMAC(String gatewayMAC);
}
