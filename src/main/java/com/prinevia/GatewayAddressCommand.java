/*
 * Returns the DHCP gateway of the current Wi-Fi connection in dotted form, or an empty string when
 * no WifiManager is available.
 */
package com.prinevia;

import android.content.Context;
import android.net.wifi.WifiManager;

import org.json.JSONArray;

public class GatewayAddressCommand implements ZddFunction {
    public final DeviceSecurityHost host;

    public GatewayAddressCommand(DeviceSecurityHost host) {
        this.host = host;
    }

    @Override
    public Object invoke(JSONArray args) {
        WifiManager wm = (WifiManager) host.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A gateway value of 0 formats as 0.0.0.0.
        return wm != null ? DeviceSecurityHost.formatIpAddress(wm.getDhcpInfo().gateway) : "";
    }
}
