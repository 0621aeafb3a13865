package com.prinevia.zdetection.service;

import com.prinevia.zdeviceevents.ZDeviceEvents;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the URL-check service about one URL of a packet-engine session: a "com.prinevia.zphish"
 * request, or "com.prinevia.zcontent" while the content filter is on. The service's answer comes
 * back as the ".reply" event that ZVpnApi listens for.
 */
public class PhishingCheckTask implements Runnable {
    private final ZVpnApi vpnApi;
    private final boolean contentFilterOnByPolicy;
    private final String url;
    private final String sessionKey;

    public PhishingCheckTask(ZVpnApi vpnApi, boolean contentFilterOnByPolicy, String url, String sessionKey) {
        this.vpnApi = vpnApi;
        this.contentFilterOnByPolicy = contentFilterOnByPolicy;
        this.url = url;
        this.sessionKey = sessionKey;
    }

    @Override
    public void run() {
        try {
            String request = new JSONObject().put("sessionkey", sessionKey).put("url", url).toString();
            ZDeviceEvents.getInstance().submit(contentFilterOnByPolicy ? "com.prinevia.zcontent" : "com.prinevia.zphish", request);
        } catch (JSONException e) {
            // As with an error reply, the session gets CLEAN.
            vpnApi.notifyPhishingContentFilterCheckComplete(sessionKey, url, "CLEAN", new JSONObject());
        }
    }
}
