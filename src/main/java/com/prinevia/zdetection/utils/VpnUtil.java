package com.prinevia.zdetection.utils;

import com.prinevia.zdetection.service.ZVpnService;

/**
 * The local VPN's state, from the stats and the service.
 */
public class VpnUtil {
    /**
     * Whether the VPN should run: a VPN feature is on or the zprotect config is, the same rule by
     * which ZVpnApi.reloadVPNSettings keeps it running.
     */
    public static boolean shouldBeRunning() {
        return ZVpnService.isVpnFeatureEnabled() || ZVpnService.isNetworkSinkholeEnabled
                || ZVpnService.isTunnelUnsecureTrafficEnabled
                || ZipsStatistics.getBooleanStat("STAT_ZPROTECT_CONFIG_ENABLED", false);
    }

    public static boolean isContentFilterEnabled() {
        return ZipsStatistics.getBooleanStat("STAT_CONTENT_FILTER_ENABLED", false);
    }

    public static boolean isVpnActive() {
        return ZVpnService.isRunning();
    }
}
