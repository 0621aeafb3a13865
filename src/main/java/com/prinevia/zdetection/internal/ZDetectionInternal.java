package com.prinevia.zdetection.internal;

import android.content.Context;
import android.content.RestrictionsManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Bundle;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ZLogLevel;
import com.prinevia.zdetection.api.v1.siteinsight.VpnNotificationCallback;
import com.prinevia.zdeviceevents.ZDeviceEvents;
import com.prinevia.zlog.ZLog;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's internal state, shared by its parts.
 */
public class ZDetectionInternal {
    private static Context appContext;
    private static volatile boolean checkActivationStatus;

    /** Whether the VPN tells the user of each phishing URL once (true) or on every visit. */
    public static boolean filterKnownUrls = true;

    /** The ZDeviceEvents id of a phishing alert; its payload is the threat's JSON (db.model.Threat). */
    public static final String PHISHING_ALERT_EVENT = "com.prinevia.zphish.alert";

    private static VpnNotificationCallback vpnNotificationCallback;
    private static final DebugLogger debugLogger = new DebugLogger();
    private static final Map<NetworkCallback, Runnable> networkMonitors = new ConcurrentHashMap<>();

    /** The SDK's debug log. */
    public static class DebugLogger {
        public void logEvent(ZLogLevel level, String message) {
            ZDetectionInternal.logEvent(level, message);
        }

        /** A step of the VPN's phishing check of url, with its detail when there is one. */
        public void logPhishingStep(String url, int step, Object detail) {
            logEvent(ZLogLevel.DEBUG, "Phishing step " + step + ": " + url + (detail == null ? "" : " " + detail));
        }
    }

    /** The app hands its context over when it starts (ZipsApp.onCreate). */
    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Whether this profile's detection waits to be activated through the app in the other profile
     * (AfwConfigListener). The SDK's start, hidden code, sets the field.
     */
    public static boolean getCheckActivationStatus() {
        return checkActivationStatus;
    }

    public static void logEvent(ZLogLevel level, String message) {
        if (level == ZLogLevel.WARNING) {
            ZLog.w(message);
        } else if (level == ZLogLevel.DEBUG) {
            ZLog.d(message);
        }
    }

    public static DebugLogger getDebugLogger() {
        return debugLogger;
    }

    /** The app hands over the callback that makes the VPN's foreground notification. */
    public static void setVpnNotificationCallback(VpnNotificationCallback callback) {
        vpnNotificationCallback = callback;
    }

    public static VpnNotificationCallback getVpnNotificationCallback() {
        return vpnNotificationCallback;
    }

    public static void onVpnStarted() {
        logEvent(ZLogLevel.DEBUG, "VPN started");
    }

    public static void onVpnStopped() {
        logEvent(ZLogLevel.DEBUG, "VPN stopped");
    }

    /**
     * Tells the app of a phishing website the VPN found: a malicious-website threat for the URL,
     * with the content as its alert text, which the user may allow-list.
     */
    public static void notifyPhishingAlert(String url, String content) {
        logEvent(ZLogLevel.WARNING, "Phishing alert - " + url + (content == null ? "" : ": " + content));
        try {
            JSONObject threat = new JSONObject()
                    .put("legacyThreatId", ThreatType.MALICIOUS_WEBSITE.ordinal())
                    .put("uuid", UUID.randomUUID().toString())
                    .put("url", url)
                    .put("allowContinue", true)
                    .put("alertText", content);
            ZDeviceEvents.getInstance().submit(PHISHING_ALERT_EVENT, threat.toString());
        } catch (JSONException e) {
            logEvent(ZLogLevel.WARNING, "Phishing alert not sent: " + e);
        }
    }

    /**
     * Whether an administrator has handed the app a managed configuration to log in with.
     */
    public static boolean hasConfigToAutoLogin(Context context) {
        RestrictionsManager restrictions = context.getSystemService(RestrictionsManager.class);
        Bundle config = restrictions == null ? null : restrictions.getApplicationRestrictions();
        return config != null && !config.isEmpty();
    }

    /**
     * Tells the callback when a network other than a VPN connects or disconnects. The networks up
     * when it is added, which Android reports available at once, are no change.
     */
    public static void addNetworkCallback(NetworkCallback callback) {
        ConnectivityManager cm = appContext.getSystemService(ConnectivityManager.class);
        Set<Network> known = ConcurrentHashMap.newKeySet();
        known.addAll(Arrays.asList(cm.getAllNetworks()));
        ConnectivityManager.NetworkCallback monitor = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                if (known.add(network)) {
                    callback.onConnect(network.toString(), false);
                }
            }

            @Override
            public void onLost(Network network) {
                known.remove(network);
                callback.onDisconnect(network.toString());
            }
        };
        cm.registerNetworkCallback(new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN).build(), monitor);
        networkMonitors.put(callback, () -> cm.unregisterNetworkCallback(monitor));
    }

    public static void removeNetworkCallback(NetworkCallback callback) {
        Runnable unregister = networkMonitors.remove(callback);
        if (unregister != null) {
            unregister.run();
        }
    }
}
