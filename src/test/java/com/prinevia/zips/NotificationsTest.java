/*
 * Builds each notification of ZipsNotificationFactory directly and checks its channel, small icon,
 * title, text, tap target and actions. The factory also reads state beyond its arguments, so tests
 * set that state first: the static isTunnelUnsecureTrafficEnabled flag, ZipsStatistics stats and
 * the Wi-Fi connection info; reset() clears the flag after each test. Helpers unwrap
 * PendingIntents through Robolectric's shadow, whose saved intent shows the target component and
 * extras: opens() checks an activity target, and action() checks a service action aimed at
 * VpnNotificationService.
 */
package com.prinevia.zips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.deutschetelekom.zips.R;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.service.ZVpnService;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.ui.MainActivity;
import com.prinevia.zips.ui.StartVpnActivity;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

/** Each notification of ZipsNotificationFactory, built as its caller would. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final ZipsApp app = ZipsApp.getInstance();
    private final ZipsNotificationFactory factory = new ZipsNotificationFactory();

    @After
    public void reset() {
        // The flag is static and would otherwise leak into the next test.
        ZVpnService.isTunnelUnsecureTrafficEnabled = false;
    }

    private void check(Notification n, String channel, int icon, CharSequence title, CharSequence text) {
        assertEquals(channel, n.getChannelId());
        assertEquals(icon, n.getSmallIcon().getResId());
        // String.valueOf turns null into "null", so an expected null matches a missing title or
        // text, and styled text compares by its characters only.
        assertEquals(String.valueOf(title), String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(String.valueOf(text), String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    private static Intent target(PendingIntent intent) {
        // Returns the intent given when the PendingIntent was created, which keeps the component,
        // action and extras.
        return shadowOf(intent).getSavedIntent();
    }

    private static void opens(PendingIntent intent, Class<?> activity) {
        // True only for a PendingIntent made to start an activity.
        assertTrue(shadowOf(intent).isActivity());
        assertEquals(activity.getName(), target(intent).getComponent().getClassName());
    }

    /** A service action of the VPN notifications: its label and the extras VpnNotificationService reads. */
    private void action(Notification.Action action, int label, String extra, String wifiId) {
        assertEquals(app.getString(label), action.title.toString());
        // The action starts VpnNotificationService rather than opening a screen.
        assertTrue(shadowOf(action.actionIntent).isService());
        Intent intent = target(action.actionIntent);
        assertEquals(VpnNotificationService.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra(extra, false));
        // A null wifiId expects no ID extra, as on the ENABLE action.
        assertEquals(wifiId, intent.getStringExtra("ID"));
    }

    private static Threat threat(String json) throws Exception {
        // org.json accepts the unquoted keys and single-quoted strings used in these tests.
        return Threat.create(new JSONObject(json));
    }

    @Test
    public void runningAndProtection() {
        String device = app.getString(R.string.zips_is_protecting_your_device_);
        Notification running = factory.createRunningNotification(app);
        check(running, "running_channel_id", R.drawable.ic_running_notification, device, "");
        opens(running.contentIntent, MainActivity.class);
        // With the flag false, the protection notification matches the running one; with it true,
        // only the title changes.
        check(factory.createProtectionNotification(app), "running_channel_id", R.drawable.ic_running_notification, device, "");
        ZVpnService.isTunnelUnsecureTrafficEnabled = true;
        check(factory.createProtectionNotification(app), "running_channel_id", R.drawable.ic_running_notification,
                "Zips is protecting your Wi-Fi.", "");
    }

    @Test
    public void threatPromptsForTheVpnOnlyOnUnsecuredWifiWithTheStatsSet() throws Exception {
        Threat wifi = threat("{legacyThreatId: 2, uuid: 'w1'}");
        // Trace: no stats gives null; STAT_VPN_TUNNEL_IN_TRM_RESPONSE true alone still gives null;
        // with USER_VPN_TUNNEL_STATE also false, a threat with legacyThreatId 0 still gives null,
        // while the wifi threat yields a notification once a connection is set below.
        assertNull(factory.createThreatNotification(app, wifi));
        ZipsStatistics.setBooleanStat("STAT_VPN_TUNNEL_IN_TRM_RESPONSE", true);
        assertNull(factory.createThreatNotification(app, wifi));
        ZipsStatistics.setBooleanStat("USER_VPN_TUNNEL_STATE", false);
        assertNull(factory.createThreatNotification(app, threat("{legacyThreatId: 0}")));

        WifiInfo connection = ShadowWifiInfo.newInstance();
        // The BSSID set here becomes the ID of the IGNORE action below.
        shadowOf(connection).setBSSID("02:00:00:00:00:01");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(connection);
        Notification prompt = factory.createVpnNotification(app, "wifi-7");
        Notification n = factory.createThreatNotification(app, wifi);
        // The earlier VPN prompt keeps wifi-7 on its TRUST action, while the threat notification's
        // IGNORE action takes the connected BSSID instead.
        action(prompt.actions[2], R.string.vpn_notification_negative_action, "TRUST", "wifi-7");
        check(n, "vpn_channel_id", R.drawable.ic_warning_notification, "Unsecured Wi-Fi network",
                "Zips can protect your traffic on this network through its VPN, which is off.");
        assertEquals(2, n.actions.length);
        action(n.actions[0], R.string.enable, "ENABLE", null);
        action(n.actions[1], R.string.ignore, "IGNORE", "02:00:00:00:00:01");
    }

    @Test
    public void permissionNamesOneOrSeveralOrNone() {
        Intent grant = new Intent("grant");
        // Trace: a single location permission gives a location-specific text and a large icon; two
        // permissions give a generic text and no large icon; an empty or null list gives no
        // notification.
        Notification one = factory.createPermissionNotification(app, grant,
                Collections.singletonList(Manifest.permission.ACCESS_FINE_LOCATION));
        check(one, "threat_channel_id", R.drawable.ic_running_notification, "Location access needed",
                "Zips needs location access to check the Wi-Fi networks you join.");
        assertNotNull(one.getLargeIcon());
        // The grant intent passed in is what a tap fires.
        assertEquals("grant", target(one.contentIntent).getAction());

        Notification several = factory.createPermissionNotification(app, new Intent("grant"),
                Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, ZVpnService.VPN_ANDROID_PERMISSION));
        check(several, "threat_channel_id", R.drawable.ic_running_notification, "Permission needed",
                "Zips needs more permissions to protect your device. Tap to grant them.");
        assertNull(several.getLargeIcon());
        assertNull(factory.createPermissionNotification(app, grant, Collections.emptyList()));
        assertNull(factory.createPermissionNotification(app, grant, null));
    }

    @Test
    public void vpnOffersThreeActions() {
        Notification n = factory.createVpnNotification(app, "wifi-7");
        check(n, "vpn_channel_id", R.drawable.ic_running_notification, app.getString(R.string.vpn_notification_title),
                app.getString(R.string.vpn_notification_body));
        // Order matters: always first, then once with the positive label, then trust with the
        // negative label, each carrying the same Wi-Fi id.
        assertEquals(3, n.actions.length);
        action(n.actions[0], R.string.vpn_notification_always_action, "PROTECT_ALWAYS", "wifi-7");
        action(n.actions[1], R.string.vpn_notification_positive_action, "PROTECT_ONCE", "wifi-7");
        action(n.actions[2], R.string.vpn_notification_negative_action, "TRUST", "wifi-7");
    }

    @Test
    public void phishingDisabledOpensStartVpnActivity() {
        Notification n = factory.createPhishingDisabledNotification(app);
        // The title is null here, which check() compares as "null".
        check(n, "vpn_channel_id", R.drawable.ic_warning_notification, null,
                "Site Insight cannot protect you from phishing while the VPN is off. Tap to turn it on.");
        opens(n.contentIntent, StartVpnActivity.class);
    }

    @Test
    public void phishingAlertActionsFollowTheUrlAndTheThreat() throws Exception {
        // A url together with allowContinue gives two actions: allowlist, whose intent carries the
        // URL and the threat's uuid as extras, then OK.
        Notification n = factory.createPhishingNotification(app, threat(
                "{legacyThreatId: 0, uuid: 'u1', url: 'https://bad.example/x', allowContinue: true, alertText: '<b>Phishing</b>'}"));
        // The title is Unknown event, and the text drops the alert's HTML tags.
        check(n, "threat_channel_id", R.drawable.ic_running_notification, "Unknown event", "Phishing");
        opens(n.contentIntent, MainActivity.class);
        assertEquals(2, n.actions.length);
        Intent allow = target(n.actions[0].actionIntent);
        assertEquals("com.prinevia.phishing_alert.allowlist", allow.getAction());
        assertEquals("https://bad.example/x", allow.getStringExtra("URL"));
        assertEquals("u1", allow.getStringExtra("UUID"));
        assertEquals(app.getString(R.string.ok), n.actions[1].title.toString());
        assertEquals("com.prinevia.phishing_alert.ok", target(n.actions[1].actionIntent).getAction());

        Notification notAllowed = factory.createPhishingNotification(app, threat(
                "{legacyThreatId: 0, uuid: 'u2', url: 'https://bad.example/y', alertText: 'x'}"));
        // Without allowContinue, only the OK action remains.
        assertEquals(1, notAllowed.actions.length);
        assertEquals("com.prinevia.phishing_alert.ok", target(notAllowed.actions[0].actionIntent).getAction());
        Notification noUrl = factory.createPhishingNotification(app, threat("{legacyThreatId: 0, allowContinue: true, alertText: 'x'}"));
        // Without a url there are no actions at all, and the small icon switches to the warning
        // one.
        assertNull(noUrl.actions);
        assertEquals(R.drawable.ic_warning_notification, noUrl.getSmallIcon().getResId());
    }

    @Test
    public void logoutAndLoggedOut() {
        Notification logout = factory.createLogoutNotification(app, "Session expired");
        // The reason passed in becomes the text under a fixed title.
        check(logout, "running_channel_id", R.drawable.ic_warning_notification,
                app.getString(R.string.you_have_been_logged_out_of_zips_logout_reason_), "Session expired");
        opens(logout.contentIntent, MainActivity.class);
        Notification loggedOut = factory.createLoggedOutNotification(app);
        check(loggedOut, "running_channel_id", R.drawable.ic_warning_notification, "Zips",
                app.getString(R.string.you_have_been_logged_out_of_zips_tap_here_to_login_again_));
        opens(loggedOut.contentIntent, MainActivity.class);
    }

    @Test
    public void tutorial() {
        Notification n = factory.createTutorialNotification(app, new Intent());
        // Only the title is set; the empty Intent passed in has no component, yet a tap opens
        // MainActivity.
        check(n, "running_channel_id", R.drawable.ic_running_notification, "Learn how Zips protects you", null);
        opens(n.contentIntent, MainActivity.class);
    }
}
