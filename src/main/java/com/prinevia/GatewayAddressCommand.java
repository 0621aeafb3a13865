package com.prinevia;

import android.content.Context;
import android.net.wifi.WifiManager;

import org.json.JSONArray;

public class GatewayAddressCommand implements ZddFunction {
    public final WifiAddressFormatter addressFormatter;

    public GatewayAddressCommand(WifiAddressFormatter addressFormatter) {
        this.addressFormatter = addressFormatter;
    }

    @Override
    public Object invoke(JSONArray args) {
        WifiManager wm = (WifiManager) addressFormatter.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm != null ? WifiAddressFormatter.formatIpAddress(wm.getDhcpInfo().gateway) : "";
    }
}
