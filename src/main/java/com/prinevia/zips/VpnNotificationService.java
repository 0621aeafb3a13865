/*
 * Each start intent is tested for its boolean extras in a fixed order, so an intent carrying
 * several of them runs only the first matching branch. After every command the service stops
 * itself and returns START_NOT_STICKY, so Android does not restart it once it is killed. Trusted
 * Wi-Fi ids build up as a set in the "vpn_notification" preferences.
 */
package com.prinevia.zips;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.prinevia.zdetection.service.ZVpnService;
import com.prinevia.zdetection.utils.ZipsStatistics;

import java.util.HashSet;
import java.util.Set;

/**
 * Carries out the actions of the VPN notifications (ZipsNotificationFactory): PROTECT_ALWAYS and
 * ENABLE turn the user's tunnel on for good and start it, PROTECT_ONCE starts it this time only,
 * TRUST and IGNORE keep the Wi-Fi network (ID) as trusted and stop the tunnel.
 */
public class VpnNotificationService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent without a known extra, or a null one, does nothing but stop the service.
        if (intent != null) {
            Context context = getApplicationContext();
            if (intent.getBooleanExtra("PROTECT_ALWAYS", false) || intent.getBooleanExtra("ENABLE", false)) {
                ZipsStatistics.setBooleanStat("USER_VPN_TUNNEL_STATE", true);
                startTunnel(context);
            } else if (intent.getBooleanExtra("PROTECT_ONCE", false)) {
                startTunnel(context);
            } else if (intent.getBooleanExtra("TRUST", false) || intent.getBooleanExtra("IGNORE", false)) {
                // A missing ID stores nothing, but the tunnel is still turned off on the next
                // line.
                trust(context, intent.getStringExtra("ID"));
                ZVpnService.runOnVpnService(context, ZVpnService::disableTunnelUnsecureTraffic);
            }
        }
        // The service stops only if this was its latest start, so a command that arrived meanwhile
        // is not cut short.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private static void startTunnel(Context context) {
        if (!ZVpnService.isRunning()) {
            // Set only when the VPN is not yet running, so an already running VPN is not marked as
            // started by this action.
            ZVpnService.WasStartedByTunnelUnsecureTrafficAction = true;
        }
        ZVpnService.enableLocalVpnAndAskPermission(context, vpnService -> vpnService.enableTunnelUnsecureTraffic(null), null);
    }

    private static void trust(Context context, String wifiId) {
        if (wifiId == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("vpn_notification", Context.MODE_PRIVATE);
        // The set is copied because the one getStringSet returns must not be changed.
        Set<String> trusted = new HashSet<>(preferences.getStringSet("trusted_wifi", new HashSet<>()));
        trusted.add(wifiId);
        preferences.edit().putStringSet("trusted_wifi", trusted).apply();
    }
}
