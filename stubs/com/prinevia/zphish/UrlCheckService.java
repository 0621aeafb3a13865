// A stand-in for the cloud URL-check service that the VPN's phishing and content-filter checks ask.
package com.prinevia.zphish;

import com.prinevia.DeviceEventRegistration;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdeviceevents.ZDeviceEvents;

import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the "com.prinevia.zphish" and "com.prinevia.zcontent" requests on ZDeviceEvents with
 * their ".reply" events, from the lists of known phishing hosts and content categories below (a
 * host matches itself and its subdomains). A phishing request gets {"phishing": true|false}; a
 * content request gets "BLOCK" with the threat for a phishing host or a host of a blocked
 * category, else "CLEAN"; a URL without a host gets an "error".
 */
public final class UrlCheckService {
    static final List<String> PHISHING_HOSTS = Arrays.asList(
            "phishing.example", "secure-login-update.example.net", "account-verify.example.org");
    static final Map<String, String> BLOCKED_CATEGORIES = new HashMap<>();

    static {
        BLOCKED_CATEGORIES.put("casino.example", "Gambling");
        BLOCKED_CATEGORIES.put("adult.example", "Adult content");
    }

    private static DeviceEventRegistration phishing;
    private static DeviceEventRegistration content;

    private UrlCheckService() {
    }

    /** Starts answering; once only. */
    public static synchronized void start() {
        if (phishing == null) {
            phishing = ZDeviceEvents.getInstance().listen("com.prinevia.zphish", (id, payload, callback) -> answer(id, payload));
            content = ZDeviceEvents.getInstance().listen("com.prinevia.zcontent", (id, payload, callback) -> answer(id, payload));
        }
    }

    private static void answer(String id, String payload) throws JSONException {
        JSONObject request = new JSONObject(payload);
        JSONObject reply = new JSONObject()
                .put("sessionkey", request.getString("sessionkey"))
                .put("url", request.getString("url"));
        String host = host(request.getString("url"));
        if (host == null) {
            reply.put("error", "not a URL with a host");
        } else if (id.equals("com.prinevia.zphish")) {
            reply.put("phishing", listed(PHISHING_HOSTS, host) != null);
        } else if (listed(PHISHING_HOSTS, host) != null) {
            reply.put("action", "BLOCK").put("tapped_threat", threat(request, host + " is a known phishing site."));
        } else if (listed(BLOCKED_CATEGORIES.keySet(), host) != null) {
            String category = BLOCKED_CATEGORIES.get(listed(BLOCKED_CATEGORIES.keySet(), host));
            reply.put("action", "BLOCK").put("tapped_threat", threat(request, host + " is blocked: " + category + "."));
        } else {
            reply.put("action", "CLEAN");
        }
        ZDeviceEvents.getInstance().submit(id + ".reply", reply.toString());
    }

    private static JSONObject threat(JSONObject request, String alertText) throws JSONException {
        return new JSONObject().put("legacyThreatId", ThreatType.MALICIOUS_WEBSITE.ordinal()).put("url", request.getString("url"))
                .put("allowContinue", true).put("alertText", alertText);
    }

    private static String listed(Iterable<String> hosts, String host) {
        for (String listed : hosts) {
            if (host.equals(listed) || host.endsWith("." + listed)) {
                return listed;
            }
        }
        return null;
    }

    private static String host(String url) {
        try {
            return URI.create(url).getHost();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
