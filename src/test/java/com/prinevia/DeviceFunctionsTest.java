package com.prinevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import com.prinevia.zdd.ZDD;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/** The device-data functions, called by id through ZDD as the detection engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFunctionsTest {
    /**
     * Must equal the -storepass given to keytool; it opens both the keystore and the server's key.
     */
    private static final char[] PASSWORD = "secret".toCharArray();
    private static KeyStore serverKeys;

    /** A self-signed server certificate made with the JDK's keytool. */
    @BeforeClass
    public static void makeCertificate() throws Exception {
        File store = File.createTempFile("server", ".p12");
        // Only the unique path is wanted; the empty file is removed so keytool creates the
        // keystore there itself.
        store.delete();
        // The backslash keeps the comma inside the OU value, so OU is one value holding a comma;
        // the subject test checks that this escape survives.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "server", "-keyalg", "EC", "-dname", "CN=localhost, OU=Security\\, Tests, O=Test",
                "-validity", "2", "-keystore", store.getPath(), "-storetype", "PKCS12",
                "-storepass", "secret").inheritIO().start();
        // A nonzero exit fails the class setup, so no test runs without the keystore.
        assertEquals(0, keytool.waitFor());
        serverKeys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            serverKeys.load(in, PASSWORD);
        }
    }

    private static X509Certificate serverCertificate() throws Exception {
        // The alias must match the -alias given to keytool.
        return (X509Certificate) serverKeys.getCertificate("server");
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Object call(int id, Object... arguments) throws Exception {
        // The varargs become one JSON array, the form in which the engine passes arguments; no
        // arguments give an empty array.
        return ZDD.call(id, new JSONArray(arguments));
    }

    @Test
    public void gatewayAddressIsTheDhcpGatewayDotted() throws Exception {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0101A8C0; // 192.168.1.1, lowest byte first
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // The function answers the DHCP gateway as a dotted IPv4 string.
        assertEquals("192.168.1.1", call(DeviceSecurityHost.GATEWAY_ADDRESS));
    }

    @Test
    public void receiverPackagesAnswerTheAction() throws Exception {
        ComponentName receiver = new ComponentName("com.example.listener", "com.example.listener.Boot");
        shadowOf(app().getPackageManager()).addReceiverIfNotPresent(receiver);
        // Registers the receiver and its filter, so its package answers a query for boot-completed
        // broadcasts.
        shadowOf(app().getPackageManager()).addIntentFilterForReceiver(receiver,
                new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("[\"com.example.listener\"]",
                call(DeviceSecurityHost.RECEIVER_PACKAGES, Intent.ACTION_BOOT_COMPLETED).toString());
        // An action no receiver declares yields an empty array rather than an error.
        assertEquals(0, ((JSONArray) call(DeviceSecurityHost.RECEIVER_PACKAGES, "no.such.ACTION")).length());
    }

    /**
     * Installs a shadow package; the flags alone decide whether it counts as a system app, and
     * every package gets the same single signature.
     */
    private static void install(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        info.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /**
     * Linear search of the answer's entries by packageName.
     */
    private static boolean listed(JSONArray apps, String packageName) throws Exception {
        for (int i = 0; i < apps.length(); i++) {
            if (packageName.equals(apps.getJSONObject(i).getString("packageName"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void installedAppsListUserAppsFirstAndSystemAppsOnRequest() throws Exception {
        // Robolectric installs the app itself without the signatures that Android always gives.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        install("com.example.user", 0);
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM);

        // Without an argument only user apps are listed.
        JSONArray userOnly = (JSONArray) call(DeviceSecurityHost.INSTALLED_APPS);
        assertTrue(listed(userOnly, "com.example.user"));
        assertFalse(listed(userOnly, "com.example.system"));

        // Passing true adds the system apps.
        JSONArray all = (JSONArray) call(DeviceSecurityHost.INSTALLED_APPS, true);
        assertTrue(listed(all, "com.example.system"));
        // Once a system app has been seen no user app may follow: user, user, system passes, while
        // user, system, user fails at the third entry.
        boolean systemSeen = false;
        for (int i = 0; i < all.length(); i++) {
            JSONObject app = all.getJSONObject(i);
            systemSeen |= app.getBoolean("isSystemApp");
            assertFalse("user apps come first", systemSeen && !app.getBoolean("isSystemApp"));
        }
        // Every package here, the app itself included, carries the bytes 1, 2, 3 as its signature,
        // so this holds for whichever user app is listed first.
        assertEquals(Base64.encodeToString(new byte[] {1, 2, 3}, Base64.NO_WRAP),
                all.getJSONObject(0).getJSONArray("signatures").getString(0));
    }

    @Test
    public void certificateSubjectFromBase64AndPemAndUnknownOnBadInput() throws Exception {
        // The same DER certificate is passed as bare Base64 and wrapped in PEM armour, and both
        // must give the same subject fields.
        String base64 = Base64.encodeToString(serverCertificate().getEncoded(), Base64.NO_WRAP);
        String pem = "-----BEGIN CERTIFICATE-----\n" + base64 + "\n-----END CERTIFICATE-----\n";
        for (String certificate : new String[] {base64, pem}) {
            JSONObject subject = (JSONObject) call(DeviceSecurityHost.CERTIFICATE_SUBJECT, certificate);
            assertEquals("localhost", subject.getString("CN"));
            assertEquals("Test", subject.getString("O"));
            // The escaped comma from the keytool name comes back still escaped.
            assertEquals("Security\\, Tests", subject.getString("OU"));
        }
        // Base64 that does not parse as a certificate, and no argument at all, both give a subject
        // of CN unknown rather than an error.
        assertEquals("{\"CN\":\"unknown\"}", call(DeviceSecurityHost.CERTIFICATE_SUBJECT, "bm90IGEgY2VydA==").toString());
        assertEquals("{\"CN\":\"unknown\"}", call(DeviceSecurityHost.CERTIFICATE_SUBJECT).toString());
    }

    @Test
    public void serverCertificateChainOverHttps() throws Exception {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(serverKeys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are set, so the server presents the self-signed certificate from the
        // keystore.
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.start();
        try {
            // The call connects to the local HTTPS server and returns the certificates it
            // presented, Base64-encoded.
            JSONArray chain = (JSONArray) call(DeviceSecurityHost.SERVER_CERTIFICATE_CHAIN,
                    "https://127.0.0.1:" + server.getAddress().getPort() + "/", 5);
            // A self-signed certificate forms a chain of one, equal to the keystore's certificate.
            assertEquals(1, chain.length());
            assertEquals(Base64.encodeToString(serverCertificate().getEncoded(), Base64.NO_WRAP), chain.getString(0));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void serverCertificateChainErrors() throws Exception {
        int closedPort;
        // Binding and then closing a socket on port 0 gives a port that nothing listens on.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try {
            // The refused connection surfaces as a ConnectException, not as an empty chain.
            call(DeviceSecurityHost.SERVER_CERTIFICATE_CHAIN, "https://127.0.0.1:" + closedPort + "/", 5);
            fail("a refused connection has no chain");
        } catch (java.net.ConnectException expected) {
        }
        // With no Wi-Fi network recorded and the fourth argument true, the call fails with this
        // message; a connect attempt would have raised ConnectException, which is not a
        // RuntimeException, so the check comes before connecting.
        NetworkHolder.wifiNetwork = null;
        try {
            call(DeviceSecurityHost.SERVER_CERTIFICATE_CHAIN, "https://127.0.0.1:" + closedPort + "/", 5, true);
            fail("wifi only without Wi-Fi");
        } catch (RuntimeException expected) {
            assertEquals("wifi_only, but no wifi network available", expected.getMessage());
        }
    }

    @Test
    public void secureSettingOrEmptyWhenAbsent() throws Exception {
        Settings.Secure.putString(app().getContentResolver(), "zips_setting", "on");
        assertEquals("on", call(DeviceSecurityHost.SECURE_SETTING, "zips_setting"));
        // An absent setting reads as an empty string.
        assertEquals("", call(DeviceSecurityHost.SECURE_SETTING, "zips_absent"));
    }

    @Test
    public void keyVaultGeneratesListsAndDeletesKeys() throws Exception {
        // Generating returns the names it made keys for.
        assertEquals("[\"a\",\"b\"]", call(DeviceSecurityHost.KEY_VAULT, "generate", new JSONArray("[\"a\",\"b\"]")).toString());
        JSONArray held = (JSONArray) call(DeviceSecurityHost.KEY_VAULT, "list");
        assertEquals(2, held.length());
        // Only a existed, so one key is deleted and c is passed over.
        assertEquals(1, call(DeviceSecurityHost.KEY_VAULT, "delete", new JSONArray("[\"a\",\"c\"]")));
        assertEquals("[\"b\"]", call(DeviceSecurityHost.KEY_VAULT, "list").toString());
        try {
            // "rotate" is not an operation the vault knows, so it is refused.
            call(DeviceSecurityHost.KEY_VAULT, "rotate", new JSONArray("[\"b\"]"));
            fail("unknown operation");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void blockingUrlReturnsTheAnswerOrFails() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers every path with status 200 and a fixed-length body.
        server.createContext("/", exchange -> {
            byte[] body = "hello".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The answer carries the status code and the body as text.
            JSONObject answer = (JSONObject) call(DeviceSecurityHost.BLOCKING_URL,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            assertEquals(200, answer.getInt("status"));
            assertEquals("hello", answer.getString("body"));
        } finally {
            server.stop(0);
        }
        try {
            // An empty URL raises a RuntimeException instead of returning an answer.
            call(DeviceSecurityHost.BLOCKING_URL, "");
            fail("an empty URL");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void wifiScanReturnsTheResultsOrNothingAfterItsTimeout() throws Exception {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        ScanResult network = new ScanResult();
        network.SSID = "Office";
        network.BSSID = "00:11:22:33:44:55";
        network.level = -50;
        // The shadow hands these results to the scan.
        shadowOf(wifi).setScanResults(Collections.singletonList(network));

        JSONArray networks = scan(true);
        assertEquals("Office", networks.getJSONObject(0).getString("SSID"));
        assertEquals(-50, networks.getJSONObject(0).getInt("level"));
        shadowOf(wifi).setScanResults(Collections.emptyList());
        // With no broadcast sent, the scan ends by its timeout and answers an empty array.
        assertEquals(0, scan(false).length());
    }

    /** Calls the scan from an engine thread while the main looper delivers broadcasts and time. */
    private static JSONArray scan(boolean resultsArrive) throws Exception {
        // Holds the scan's answer, or the exception the engine thread caught, for the test thread
        // to read.
        AtomicReference<Object> result = new AtomicReference<>();
        Thread engine = new Thread(() -> {
            try {
                result.set(call(DeviceSecurityHost.WIFI_SCAN, 1000));
            } catch (Exception e) {
                result.set(e);
            }
        });
        engine.start();
        // Each round sends a results-ready broadcast when results should arrive, then advances the
        // main looper.
        while (engine.isAlive()) {
            if (resultsArrive) {
                app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            }
            // Advancing the looper's clock by 100 ms delivers the broadcast and runs due tasks, so
            // a waiting timeout comes due after enough rounds even with no broadcast.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Waits up to 20 ms of real time for the engine thread before the next round.
            engine.join(20);
        }
        return (JSONArray) result.get();
    }

    @Test
    public void deviceLockAndSystemProperty() throws Exception {
        // A device without a secure lock screen answers false.
        assertEquals(false, call(DeviceSecurityHost.DEVICE_LOCK));
        shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        assertEquals(true, call(DeviceSecurityHost.DEVICE_LOCK));

        // Overrides the property for this test; an unset property reads as an empty string.
        ShadowSystemProperties.override("zips.test.property", "42");
        assertEquals("42", call(DeviceSecurityHost.SYSTEM_PROPERTY, "zips.test.property"));
        assertEquals("", call(DeviceSecurityHost.SYSTEM_PROPERTY, "zips.absent.property"));
    }

    @Test
    public void unknownFunctionIdIsRefused() throws Exception {
        try {
            // An id with no registered function is refused rather than ignored.
            call(4242);
            fail("nothing is registered under 4242");
        } catch (IllegalArgumentException expected) {
        }
    }
}
