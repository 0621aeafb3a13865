/*
 * Runs the local VPN service under Robolectric against a simulated platform. A dynamic proxy
 * registered as the vpn_management binder records the VpnConfig given to establishVpn and returns
 * a descriptor on a file named tun, and connectivity shadows provide a Wi-Fi network with IPv4 and
 * IPv6 addresses and DNS. DNS servers are set per SSID, per mnc and as a default in the
 * zvpn_settings preferences. createService creates and binds the service, settle waits for the
 * engine thread a new session starts, and engine commands are read back from zwall.log. Static
 * state in ZVpnService and ZVpnApi carries over between tests, so setUp resets it and tearDown
 * destroys the service and waits for its thread pool to terminate.
 */
package com.prinevia.zdetection.service;

import static com.prinevia.zdetection.service.ZVpnService.DNS_CARRIER;
import static com.prinevia.zdetection.service.ZVpnService.DNS_CUSTOM_DEFAULT;
import static com.prinevia.zdetection.service.ZVpnService.DNS_CUSTOM_MNC;
import static com.prinevia.zdetection.service.ZVpnService.DNS_DEFAULT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.IVpnManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;

import com.android.internal.net.VpnConfig;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.utils.ZVpnSettings;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The local VPN run as Android would: the app from the manifest, the service through Robolectric's
 * service controller and bindService, Wi-Fi with IPv4 and IPv6, and the platform's VPN manager
 * giving a descriptor for the tunnel. The packet engine is the stand-in in stubs/native; its
 * zwall.log shows the commands it was given.
 */
@RunWith(RobolectricTestRunner.class)
public class ZVpnServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<ZVpnService> controller;
    private ZVpnService service;
    private VpnConfig established;

    @Before
    public void setUp() throws Exception {
        // These are static, so values left by an earlier test would change whether a session
        // starts and which DNS tier it begins on.
        ZVpnService.is_starting = false;
        ZVpnService.configuredIpNetworks = null;
        ZVpnService.setVpnFeatureEnabled(true);
        // Supplies the notification that the service shows when it goes to the foreground, on
        // channel "vpn".
        ZDetectionInternal.setVpnNotificationCallback(context -> new Notification.Builder(context, "vpn").build());
        // The proxy answers every other IVpnManager method with false for boolean returns and null
        // otherwise. For establishVpn it keeps the VpnConfig in established, so tests can check
        // the session name and DNS servers.
        ShadowServiceManager.addBinderService("vpn_management", IVpnManager.class, (IVpnManager) Proxy.newProxyInstance(
                IVpnManager.class.getClassLoader(), new Class<?>[] {IVpnManager.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("establishVpn")) {
                        return method.getReturnType() == boolean.class ? false : null;
                    }
                    established = (VpnConfig) args[0];
                    // MODE_CREATE creates the tun file on first use, and the descriptor returned
                    // is what the service uses as its tunnel.
                    return ParcelFileDescriptor.open(new File(app.getFilesDir(), "tun"),
                            ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
                }));

        NetworkInfo wifiInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        LinkProperties link = new LinkProperties();
        link.addLinkAddress(new LinkAddress("192.0.2.20/24"));
        link.addLinkAddress(new LinkAddress("2001:db8::20/64"));
        link.setDnsServers(Arrays.asList(InetAddress.getByName("192.0.2.1"), InetAddress.getByName("2001:db8::1")));
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Clearing first removes Robolectric's default networks, so the Wi-Fi network set next is
        // the only active one.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(wifiInfo);
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), link);
        WifiInfo connection = ShadowWifiInfo.newInstance();
        shadowOf(connection).setSSID("HomeNet");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(connection);
        // The DNS setting is JSON. HomeNet has one IPv4 and one IPv6 server, mnc key 26201 has
        // only an IPv4 server, and default is the IPv4 fallback list. commit writes synchronously,
        // so the service sees the values when it is created.
        app.getSharedPreferences("zvpn_settings", Context.MODE_PRIVATE).edit().putString("dns",
                "{ssid: {HomeNet: ['198.51.100.1', '2001:db8:1::1']}, mnc: {'26201': ['198.51.100.2']}"
                + ", default: ['198.51.100.53']}").commit();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.destroy();
            // Waiting for the pool to terminate keeps engine work from this test out of the next
            // one.
            await(() -> service.vpnApi.fixedThreadPool.isTerminated());
        }
    }

    /** Creates the service as binding it would, and runs the session it schedules. */
    private void createService() throws Exception {
        // create() runs only onCreate. Registering the binder from onBind makes any bindService
        // for ZVpnService, such as the one enableLocalVpnAndAskPermission makes, connect to this
        // same instance.
        controller = Robolectric.buildService(ZVpnService.class).create();
        service = controller.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ZVpnService.class),
                service.onBind(new Intent(app, ZVpnService.class)));
        settle();
    }

    /** Runs the main thread's tasks and waits for the engine thread a new session starts. */
    private static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // zwallThread is null until a session has started. Joining it ensures the session has been
        // established before tests read established or the log.
        if (ZVpnApi.zwallThread != null) {
            ZVpnApi.zwallThread.join();
        }
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    private static void await(Condition condition) throws Exception {
        // Polls up to 500 times at 10 ms, about five seconds, and idles the main looper each time
        // so posted work can make the condition true. The final assert fails the test if the
        // condition never holds.
        for (int i = 0; i < 500 && !condition.holds(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.holds());
    }

    /** The commands the engine was given since the session started, in order. */
    private List<JSONObject> engineCommands() throws Exception {
        List<JSONObject> commands = new ArrayList<>();
        File log = new File(app.getFilesDir(), "zwall.log");
        // Only lines starting with "command " are parsed and the rest are ignored. A missing log
        // gives an empty list.
        for (String line : log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<String>()) {
            if (line.startsWith("command ")) {
                commands.add(new JSONObject(line.substring("command ".length())));
            }
        }
        return commands;
    }

    private List<Integer> engineCommandTypes() throws Exception {
        List<Integer> types = new ArrayList<>();
        for (JSONObject command : engineCommands()) {
            types.add(command.getInt("Type"));
        }
        return types;
    }

    private Map<String, JSONObject> phishingResults() throws Exception {
        Map<String, JSONObject> results = new HashMap<>();
        for (JSONObject command : engineCommands()) {
            if (command.getInt("Type") == ZVpnSettings.ZVpnCommandType.PHISHING_CHECK_RESULT.value) {
                // Results are keyed by SessionKey, the id passed to runPhishingContentFilterCheck.
                // A later result with the same key replaces the earlier one.
                results.put(command.getString("SessionKey"), command);
            }
        }
        return results;
    }

    @Test
    public void consentGivenStartsAndBindsTheServiceAndRunsTheRunnable() throws Exception {
        createService();
        // With a null result, VpnService.prepare returns no intent, so the service starts without
        // asking for consent.
        ShadowVpnService.setPrepareResult(null); // the user has consented
        ZVpnService[] ran = new ZVpnService[1];
        ZVpnService.enableLocalVpnAndAskPermission(app, vpnService -> ran[0] = vpnService, null);
        settle();
        assertSame(service, ran[0]);
        // The runnable received the bound instance, and the service was both started and moved to
        // the foreground with id 7337.
        assertEquals(ZVpnService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(7337, shadowOf(service).getLastForegroundNotificationId());
        assertTrue(ZVpnService.isRunning());
        assertEquals("Zips", established.session);
    }

    @Test
    public void withoutConsentThePollGivesUpAfter15Tries() {
        // A non-null prepare intent means consent is still missing, so the service starts a
        // permission-check timer instead of the session.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.action.CONFIRM"));
        ZVpnService.enableLocalVpnAndAskPermission(app, vpnService -> { }, null);
        assertTrue(ZVpnService.is_starting);
        assertTrue(ZVpnService.permissionCheckTimer != null);

        // Runs the poll task directly instead of waiting for the timer. The first fourteen runs
        // without consent leave the service starting, and the fifteenth clears is_starting and the
        // timer.
        PermissionCheckTask poll = new PermissionCheckTask(new PermissionResultCallback(app, null, null));
        for (int i = 0; i < 14; i++) {
            poll.run();
        }
        assertTrue(ZVpnService.is_starting);
        poll.run();
        assertFalse(ZVpnService.is_starting);
        assertNull(ZVpnService.permissionCheckTimer);
    }

    @Test
    public void sessionPicksDnsServersByTier() throws Exception {
        createService();
        // Wi-Fi: the SSID's servers, one per family.
        assertEquals(Arrays.asList("198.51.100.1", "2001:db8:1:0:0:0:0:1"), established.dnsServers);
        // Both families are on the SSID tier, DNS_CUSTOM_MNC. The configured 2001:db8:1::1 appears
        // uncompressed because it is the text Java's Inet6Address gives when turned back into a
        // string.
        assertEquals(DNS_CUSTOM_MNC, ZVpnService.configuredIpNetworks.dnsTypeV4);
        assertEquals(DNS_CUSTOM_MNC, ZVpnService.configuredIpNetworks.dnsTypeV6);

        ZVpnSettings settings = new ZVpnSettings(app);
        // Mobile: the operator's IPv4 server, the link's own IPv6 server.
        ZVpnService.NetworkState mobile = new ZVpnService.NetworkState();
        // The network has both families, so getDnsEntries picks a tier for each one separately.
        mobile.ipFlags = ZVpnService.IP_HAS_IPV4 | ZVpnService.IP_HAS_IPV6;
        mobile.dnsServers = Arrays.asList("2001:db8::1");
        // With no SSID and operator 26201, IPv4 takes the mnc server. The mnc list has no IPv6
        // entry, so IPv6 falls to the link's own server, the carrier tier.
        assertEquals(Arrays.asList("198.51.100.2", "2001:db8::1"), service.getDnsEntries(settings, mobile, false, null, "26201"));
        assertEquals(DNS_CUSTOM_MNC, mobile.dnsTypeV4);
        assertEquals(DNS_CARRIER, mobile.dnsTypeV6);
        // Neither configured nor the link's: the defaults for IPv4, the fallback for IPv6.
        ZVpnService.NetworkState unknown = new ZVpnService.NetworkState();
        unknown.ipFlags = mobile.ipFlags;
        // An unconfigured SSID and a link without DNS give the default list for IPv4 and two fixed
        // IPv6 servers built into the service.
        assertEquals(Arrays.asList("198.51.100.53", "2606:4700:4700::1111", "2001:4860:4860::8888"),
                service.getDnsEntries(settings, unknown, true, "OtherNet", null));
        assertEquals(DNS_CUSTOM_DEFAULT, unknown.dnsTypeV4);
        assertEquals(DNS_DEFAULT, unknown.dnsTypeV6);
    }

    @Test
    public void failedDnsRestartsTheSessionOnTheNextTier() throws Exception {
        createService();
        // After the IPv6 failure, the session restarts with IPv6 on the carrier tier, using the
        // link's 2001:db8::1, while IPv4 keeps the SSID's server.
        service.vpnApi.dnsMonitorEvent(8); // IPv6 failed, as the engine reports it
        settle();
        assertEquals(DNS_CARRIER, ZVpnService.configuredIpNetworks.dnsTypeV6);
        assertEquals(DNS_CUSTOM_MNC, ZVpnService.configuredIpNetworks.dnsTypeV4);
        assertEquals(Arrays.asList("198.51.100.1", "2001:db8:0:0:0:0:0:1"), established.dnsServers);

        // IPv4 fails down the tiers; on the default tier it starts over once, then stays.
        int[] tiers = {DNS_CARRIER, DNS_CUSTOM_DEFAULT, DNS_DEFAULT, DNS_CUSTOM_MNC, DNS_CARRIER, DNS_CUSTOM_DEFAULT, DNS_DEFAULT};
        // Each IPv4 failure restarts the session one tier lower: CUSTOM_MNC, CARRIER,
        // CUSTOM_DEFAULT, DEFAULT, then back to CUSTOM_MNC and down to DEFAULT again. IPv6 stays
        // on CARRIER throughout.
        for (int tier : tiers) {
            service.vpnApi.dnsMonitorEvent(4);
            settle();
            assertEquals(tier, ZVpnService.configuredIpNetworks.dnsTypeV4);
            assertEquals(DNS_CARRIER, ZVpnService.configuredIpNetworks.dnsTypeV6);
        }
        ZVpnService.NetworkState last = ZVpnService.configuredIpNetworks;
        service.vpnApi.dnsMonitorEvent(4);
        settle();
        // A further failure on DEFAULT keeps the same NetworkState, so no new session is built,
        // and resetCountV4 is 2.
        assertSame(last, ZVpnService.configuredIpNetworks);
        assertEquals(2, last.resetCountV4);
    }

    @Test
    public void reloadSendsClearThenTheBuiltCommandsAndStopsWithNoFeature() throws Exception {
        createService();
        // The phishing flag in zips_statistics makes the features command report phishing as on.
        app.getSharedPreferences("zips_statistics", Context.MODE_PRIVATE).edit()
                .putBoolean("STAT_PHISHING_FEATURE_ENABLED", true).commit();
        service.reloadVPNSettings(true);
        // The reload runs asynchronously, so the test waits for four commands: types 2, 3, 4 and 5
        // in that order. The second is the features command, with force_reload set after
        // reloadVPNSettings(true).
        await(() -> engineCommandTypes().size() == 4);
        assertEquals(Arrays.asList(2, 3, 4, 5), engineCommandTypes());
        JSONObject features = engineCommands().get(1);
        assertTrue(features.getBoolean("phishing") && features.getBoolean("force_reload"));
        assertFalse(features.getBoolean("sinkhole") || features.getBoolean("content_filter"));

        // Once phishing is off and no other feature is on, the service stops itself and sends no
        // further engine command.
        service.disablePhishing();
        await(() -> !ZVpnService.isRunning());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(Arrays.asList(2, 3, 4, 5), engineCommandTypes());
    }

    @Test
    public void phishingChecksSendTheirResultsToTheEngine() throws Exception {
        createService();
        service.vpnApi.runPhishingContentFilterCheck("1", "https://phishing.example/login");
        service.vpnApi.runPhishingContentFilterCheck("2", "https://clean.example/");
        // A URL with no host still gets a CLEAN result, so every session key is answered.
        service.vpnApi.runPhishingContentFilterCheck("3", "no host");
        await(() -> phishingResults().size() == 3);
        assertEquals("PHISHING", phishingResults().get("1").getString("action"));
        assertEquals("CLEAN", phishingResults().get("2").getString("action"));
        assertEquals("CLEAN", phishingResults().get("3").getString("action"));

        app.getSharedPreferences("zips_statistics", Context.MODE_PRIVATE).edit()
                .putBoolean("STAT_CONTENT_FILTER_ENABLED", true).commit();
        // With content filtering on, this host gets BLOCK, and the message names the host and its
        // category.
        service.vpnApi.runPhishingContentFilterCheck("4", "https://www.casino.example/");
        await(() -> phishingResults().size() == 4);
        JSONObject blocked = phishingResults().get("4");
        assertEquals("BLOCK", blocked.getString("action"));
        assertEquals("Unknown event", blocked.getString("title"));
        assertEquals("www.casino.example is blocked: Gambling.", blocked.getString("msg"));

        // Malicious websites not collected: CLEAN without asking.
        app.getSharedPreferences("zips_statistics", Context.MODE_PRIVATE).edit()
                .putBoolean("COLLECT_MALICIOUS_WEBSITE", false).putBoolean("COLLECT_MALICIOUS_WEBSITE_OPENED", false).commit();
        // With both collect flags false, even a phishing host is answered CLEAN.
        service.vpnApi.runPhishingContentFilterCheck("5", "https://phishing.example/");
        await(() -> phishingResults().size() == 5);
        assertEquals("CLEAN", phishingResults().get("5").getString("action"));
    }

    @Test
    public void whitelistedHostIsAllowed() throws Exception {
        createService();
        // Only the host, good.example, is allow-listed, and saving it triggers a reload.
        ZVpnService.whitelistUrl(app, "https://good.example/page");
        settle();
        // The reload hands the engine the new allow-list.
        await(() -> engineCommandTypes().size() == 4);
        // The third command after the reload is the allow-list, which holds the host and no path,
        // so any path on that host is allowed.
        assertEquals("[\"good.example\"]", engineCommands().get(2).getJSONArray("hosts").toString());
        assertTrue(ZVpnService.isAllowedUrl(app, "http://good.example/other"));
        assertFalse(ZVpnService.isAllowedUrl(app, "http://bad.example/"));
    }

    @Test
    public void blockedDomainIsShownOnce() throws Exception {
        createService();
        service.vpnApi.notifyBlacklisted("bad.example");
        // The second report for the same domain shows no second toast.
        service.vpnApi.notifyBlacklisted("bad.example");
        settle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("bad.example was blocked: it is a dangerous website.", ShadowToast.getTextOfLatestToast());
        // The domain "default" gets the generic message instead of one naming a host.
        service.vpnApi.notifyBlacklisted("default");
        settle();
        assertEquals("A dangerous website was blocked.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statsAreTheEnginesAnswerAndEmptyWhenItAnswersNoJson() throws Exception {
        createService();
        JSONObject stats = service.getStats();
        // getStats returns the engine's JSON answer, with success true while the session runs.
        assertTrue(stats.getBoolean("success"));
        assertEquals(3, stats.getInt("rules")); // the first rules: features, allow-list, DNS

        controller.destroy(); // sends the engine the stop command; it answers "not running"
        await(() -> service.vpnApi.fixedThreadPool.isShutdown());
        // Clearing controller stops tearDown from destroying the service a second time.
        controller = null;
        // After stop the engine answers with no JSON, and getStats returns an empty object.
        assertEquals(0, service.getStats().length());
    }

    @Test
    public void networkChangeTellsTheEngineAndKeepsRunning() throws Exception {
        createService();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            // Every registered callback is told about the new network 200, as the platform would
            // notify them.
            callback.onAvailable(ShadowNetwork.newInstance(200));
        }
        // The only command the engine gets is WIFI_CHANGE, and the service keeps running.
        assertEquals(Arrays.asList(ZVpnSettings.ZVpnCommandType.WIFI_CHANGE.value), engineCommandTypes());
        assertTrue(ZVpnService.isRunning());
    }

    @Test
    public void revokeStops() throws Exception {
        createService();
        IBinder binder = service.onBind(new Intent(app, ZVpnService.class));
        // VpnService's binder treats LAST_CALL_TRANSACTION as a revoke, so the service stops
        // itself.
        binder.transact(IBinder.LAST_CALL_TRANSACTION, Parcel.obtain(), null, 0);
        assertFalse(ZVpnService.isRunning());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void externalVpnStoppingRebuildsTheSession() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A connected VPN network owned by uid 10099, which maps to another package, makes the
        // service see an external VPN when it is created.
        Network vpn = ShadowNetwork.newInstance(300);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        capabilities.setOwnerUid(10099);
        shadowOf(cm).addNetwork(vpn, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(cm).setNetworkCapabilities(vpn, capabilities);
        shadowOf(app.getPackageManager()).setPackagesForUid(10099, "com.example.othervpn");
        createService();
        assertTrue(service.isExternalVpnRunning);

        shadowOf(cm).removeNetwork(vpn);
        // Removing the VPN network and idling 300 ms of looper time lets the service notice that
        // the external VPN is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(service.isExternalVpnRunning);
        // Two more seconds of looper time let the session be rebuilt. The engine then gets only a
        // WIFI_CHANGE command and the service keeps running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList(ZVpnSettings.ZVpnCommandType.WIFI_CHANGE.value), engineCommandTypes());
        assertTrue(ZVpnService.isRunning());
    }
}
