/*
 * Drives three jobs end to end: StartVpnActivity bringing the VPN service into the foreground,
 * VpnNotificationService carrying out each action extra, and a phishing alert raised through the
 * VPN's API. Before each test a fresh ZVpnService is built, its binder is registered for
 * bindService and the service is created; after each test it is destroyed. Static flags on
 * ZVpnService outlive a test, so they are cleared around each one. Queued main-looper work is run
 * with idle() before any result is read.
 */
package com.prinevia.zips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.deutschetelekom.zips.R;
import com.prinevia.zdetection.service.ZVpnService;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.ui.StartVpnActivity;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

/**
 * The notifications' jobs as the app runs them: the VPN's start, the VPN notification's actions
 * and a phishing alert from the VPN. The user has consented to the VPN; the VPN service is created
 * by Robolectric and bound through bindService as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    private final ZipsApp app = ZipsApp.getInstance();
    private ServiceController<ZVpnService> vpn;

    @Before
    public void bindVpn() {
        // is_starting is static and would otherwise carry a value from an earlier test.
        ZVpnService.is_starting = false;
        // A null prepare result makes VpnService.prepare report consent as already given, so no
        // consent screen is needed.
        ShadowVpnService.setPrepareResult(null);
        vpn = Robolectric.buildService(ZVpnService.class);
        // Registers the service's binder before create(), so a bindService call with this intent
        // connects to this instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ZVpnService.class),
                new ComponentName(app, ZVpnService.class), vpn.get().onBind(null));
        vpn.create();
    }

    @After
    public void reset() {
        vpn.destroy();
        ZVpnService.isTunnelUnsecureTrafficEnabled = false;
        ZVpnService.WasStartedByTunnelUnsecureTrafficAction = false;
    }

    /**
     * Runs the tasks queued on the main looper, so work the app posted there finishes before the
     * asserts read its results.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void vpnStartReachesStartForegroundWithTheProtectionNotification() {
        // The activity is already finishing after create(); the foreground notification is checked
        // only after idle().
        assertTrue(Robolectric.buildActivity(StartVpnActivity.class).create().get().isFinishing());
        idle();
        Notification n = shadowOf(vpn.get()).getLastForegroundNotification();
        assertEquals(7337, shadowOf(vpn.get()).getLastForegroundNotificationId());
        assertEquals(app.getString(R.string.zips_is_protecting_your_device_), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("running_channel_id", n.getChannelId());
    }

    private void act(String action, String wifiId) {
        // Each action starts a new service instance with the action name as a true boolean extra
        // and the Wi-Fi id under ID; startCommand(0, 1) passes flags 0 and start id 1.
        ZVpnService.is_starting = false;
        Robolectric.buildService(VpnNotificationService.class, new Intent(app, VpnNotificationService.class)
                .putExtra(action, true).putExtra("ID", wifiId)).startCommand(0, 1);
        idle();
    }

    @Test
    public void eachVpnNotificationActionDoesItsJob() {
        // Trace: PROTECT_ONCE tunnels without setting USER_VPN_TUNNEL_STATE; TRUST stops tunneling
        // and stores net-1 as trusted; PROTECT_ALWAYS tunnels and sets the stat; IGNORE stops
        // tunneling; ENABLE, without a Wi-Fi id, tunnels and sets the stat.
        act("PROTECT_ONCE", "net-1");
        assertTrue(ZVpnService.isTunnelUnsecureTrafficEnabled);
        assertFalse(ZipsStatistics.getBooleanStat("USER_VPN_TUNNEL_STATE", false));
        act("TRUST", "net-1");
        assertFalse(ZVpnService.isTunnelUnsecureTrafficEnabled);
        assertEquals(Collections.singleton("net-1"), app.getSharedPreferences("vpn_notification", Context.MODE_PRIVATE)
                .getStringSet("trusted_wifi", null));
        act("PROTECT_ALWAYS", "net-2");
        assertTrue(ZVpnService.isTunnelUnsecureTrafficEnabled);
        assertTrue(ZipsStatistics.getBooleanStat("USER_VPN_TUNNEL_STATE", false));
        act("IGNORE", "net-3");
        assertFalse(ZVpnService.isTunnelUnsecureTrafficEnabled);
        assertEquals(2, app.getSharedPreferences("vpn_notification", Context.MODE_PRIVATE)
                .getStringSet("trusted_wifi", null).size());
        // Clears the stat left by PROTECT_ALWAYS, so a true read after ENABLE must come from
        // ENABLE.
        ZipsStatistics.setBooleanStat("USER_VPN_TUNNEL_STATE", false);
        act("ENABLE", null);
        assertTrue(ZVpnService.isTunnelUnsecureTrafficEnabled);
        assertTrue(ZipsStatistics.getBooleanStat("USER_VPN_TUNNEL_STATE", false));
    }

    @Test
    public void phishingAlertFromTheVpnEndsInTheNotificationWhoseAllowlistActionAllowsTheHost() throws Exception {
        vpn.get().vpnApi.notifyPhishingContentFilter("key-1", "https://phish.example/login", "A <b>phishing</b> site", true);
        idle();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).size());
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        // The alert text arrives with HTML tags and is shown with them stripped.
        assertEquals("A phishing site", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, n.actions.length);

        // Sends the first action, the allowlist one; its host, not the full URL, lands in the
        // zvpn_whitelist set, and the notification is cancelled.
        n.actions[0].actionIntent.send();
        idle();
        assertEquals(Collections.singleton("phish.example"), app.getSharedPreferences("zvpn_whitelist", Context.MODE_PRIVATE)
                .getStringSet("whitelist", null));
        assertEquals(0, shadowOf(manager).size());
    }
}
