package com.prinevia.zdetection.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The VPN's settings and the packet engine's commands made from them. The DNS servers come from
 * the shared preferences "zvpn_settings", key "dns", as set by policy:
 * {"ssid": {"<Wi-Fi SSID>": [servers]}, "mnc": {"<SIM operator>": [servers]}, "default": [servers]};
 * the allow-list from "zvpn_whitelist", key "whitelist".
 */
public class ZVpnSettings {
    /**
     * The engine's command types; a command is JSON whose "Type" is the value.
     */
    public enum ZVpnCommandType {
        STOP(1),
        CLEAR(2),
        SET_FEATURES(3),
        SET_ALLOW_LIST(4),
        SET_DNS(5),
        RELOAD_CONFIG(6),
        PHISHING_CHECK_RESULT(7),
        GET_STATS(8),
        WIFI_CHANGE(9);

        public final int value;

        ZVpnCommandType(int value) {
            this.value = value;
        }
    }

    private final JSONObject dns;
    private List<String> allowList;

    public ZVpnSettings(Context context) {
        JSONObject dns;
        try {
            dns = new JSONObject(context.getSharedPreferences("zvpn_settings", Context.MODE_PRIVATE)
                    .getString("dns", "{}"));
        } catch (JSONException e) {
            dns = new JSONObject();
        }
        this.dns = dns;
    }

    /**
     * @param readAllowList also read the allow-list, which buildCommands then sends
     */
    public ZVpnSettings(Context context, boolean readAllowList) {
        this(context);
        if (readAllowList) {
            allowList = new ArrayList<>(context.getSharedPreferences("zvpn_whitelist", Context.MODE_PRIVATE)
                    .getStringSet("whitelist", Collections.emptySet()));
        }
    }

    public static JSONObject stopCommand() throws JSONException {
        return new JSONObject().put("Type", ZVpnCommandType.STOP.value);
    }

    public static JSONObject clearCommand() throws JSONException {
        return new JSONObject().put("Type", ZVpnCommandType.CLEAR.value);
    }

    /**
     * The commands that set the engine's rules: the features, the allow-list when read, the DNS
     * servers.
     */
    public JSONArray buildCommands(boolean sinkhole, boolean tunnelUnsecureTraffic, boolean phishing,
            boolean contentFilter, boolean forceReload) throws JSONException {
        JSONArray commands = new JSONArray();
        commands.put(new JSONObject().put("Type", ZVpnCommandType.SET_FEATURES.value)
                .put("sinkhole", sinkhole)
                .put("tunnel_unsecure_traffic", tunnelUnsecureTraffic)
                .put("phishing", phishing)
                .put("content_filter", contentFilter)
                .put("force_reload", forceReload));
        if (allowList != null) {
            commands.put(new JSONObject().put("Type", ZVpnCommandType.SET_ALLOW_LIST.value)
                    .put("hosts", new JSONArray(allowList)));
        }
        commands.put(new JSONObject().put("Type", ZVpnCommandType.SET_DNS.value).put("dns", dns));
        return commands;
    }

    public List<String> getSsidDnsServers(String ssid) {
        JSONObject servers = dns.optJSONObject("ssid");
        return servers(servers == null ? null : servers.optJSONArray(ssid));
    }

    public List<String> getMncDnsServers(String simOperator) {
        JSONObject servers = dns.optJSONObject("mnc");
        return servers(servers == null ? null : servers.optJSONArray(simOperator));
    }

    public List<String> getDefaultDnsServers() {
        return servers(dns.optJSONArray("default"));
    }

    private static List<String> servers(JSONArray array) {
        List<String> servers = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            servers.add(array.optString(i));
        }
        return servers;
    }
}
