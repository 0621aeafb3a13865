package com.prinevia.zips;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prinevia.zdeviceevents.DeviceEventListener;
import com.prinevia.zdeviceevents.ZDeviceEventsCallback;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.service.ZVpnService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the SDK's phishing alerts (ZDetectionInternal.PHISHING_ALERT_EVENT) as the factory's
 * phishing notification, one per threat (tagged with its UUID); its Receiver handles the
 * notification's buttons.
 */
public class PhishingAlerts implements DeviceEventListener {
    static final int NOTIFICATION_ID = 2876;

    private final Context context;
    private final ZipsNotificationFactory factory;

    public PhishingAlerts(Context context, ZipsNotificationFactory factory) {
        this.context = context;
        this.factory = factory;
    }

    @Override
    public void onEvent(String id, String payload, ZDeviceEventsCallback callback) throws JSONException {
        Threat threat = Threat.create(new JSONObject(payload));
        context.getSystemService(NotificationManager.class).notify(threat.getThreatUUID(), NOTIFICATION_ID,
                factory.createPhishingNotification(context, threat));
    }

    /**
     * The phishing notification's buttons: allowlist lets the URL through the VPN from now on, OK
     * only closes the notification.
     */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.prinevia.phishing_alert.allowlist".equals(intent.getAction())) {
                ZVpnService.whitelistUrl(context.getApplicationContext(), intent.getStringExtra("URL"));
            }
            context.getSystemService(NotificationManager.class).cancel(intent.getStringExtra("UUID"), NOTIFICATION_ID);
        }
    }
}
