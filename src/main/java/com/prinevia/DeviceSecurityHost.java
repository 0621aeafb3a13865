/*
 * Collects device and network facts and exposes them to ZDD as numbered functions.
 * registerFunctions() starts NetworkHolder's watch on the context, then binds each id constant to
 * a command object. Most of those objects hold this host and call back into its context, its
 * wifiManager or its helpers. The helpers cover Wi-Fi scanning through a temporary broadcast
 * receiver, a blocking HTTP fetch on a worker thread, and a PKCS12 key vault in the app's files.
 * They also cover device lock detection and reading an Android system property by reflection.
 */
package com.prinevia;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.ConditionVariable;

import com.prinevia.zdd.ZDD;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.KeyGenerator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSecurityHost extends KnoxHostBase {

    // The ids under which registerFunctions() registers this host's functions with ZDD.
    public static final int GATEWAY_ADDRESS = 1;
    public static final int RECEIVER_PACKAGES = 2;
    public static final int INSTALLED_APPS = 3;
    public static final int CERTIFICATE_SUBJECT = 4;
    public static final int SERVER_CERTIFICATE_CHAIN = 5;
    public static final int SECURE_SETTING = 6;
    public static final int KEY_VAULT = 7;
    public static final int BLOCKING_URL = 8;
    public static final int WIFI_SCAN = 9;
    public static final int DEVICE_LOCK = 10;
    public static final int SYSTEM_PROPERTY = 11;

    /**
     * Resolved through getFileStreamPath, so the vault lives in the app's private files directory.
     */
    private static final String VAULT_FILE = "key_vault.p12";
    private static final char[] VAULT_PASSWORD = new char[0];
    /**
     * Used when the WIFI_SCAN call passes no usable number as its first argument.
     */
    private static final long DEFAULT_SCAN_TIMEOUT_MILLIS = 10000;

    /**
     * Taken from the application context; scanWifi and ScanResultReceiver both read it.
     */
    public final WifiManager wifiManager;

    public DeviceSecurityHost(Context context) {
        super(context);
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Each id constant maps to one handler. WIFI_SCAN, DEVICE_LOCK and SYSTEM_PROPERTY are inline
     * JsonCommand wrappers around methods of this class.
     */
    public void registerFunctions() {
        NetworkHolder.watch(context);
        ZDD.registerFunction(GATEWAY_ADDRESS, new GatewayAddressCommand(this));
        ZDD.registerFunction(RECEIVER_PACKAGES, new ReceiverPackagesCommand(this));
        ZDD.registerFunction(INSTALLED_APPS, new InstalledAppsCommand(this));
        ZDD.registerFunction(CERTIFICATE_SUBJECT, new CertificateSubjectCommand(this));
        ZDD.registerFunction(SERVER_CERTIFICATE_CHAIN, new HttpsFetchCommand(this));
        ZDD.registerFunction(SECURE_SETTING, new SecureSettingFunction(this));
        ZDD.registerFunction(KEY_VAULT, new VaultFunction(this));
        ZDD.registerFunction(BLOCKING_URL, new BlockingCommandRunner(this));
        ZDD.registerFunction(WIFI_SCAN, new JsonCommand() {
            @Override
            public Object execute(JSONArray arguments) throws JSONException {
                // optLong falls back when argument 0 is missing or not a number, so an empty array
                // waits up to 10000 ms.
                return scanWifi(arguments.optLong(0, DEFAULT_SCAN_TIMEOUT_MILLIS));
            }
        });
        ZDD.registerFunction(DEVICE_LOCK, new JsonCommand() {
            @Override
            public Object execute(JSONArray arguments) {
                return hasDeviceLock(DeviceSecurityHost.this);
            }
        });
        ZDD.registerFunction(SYSTEM_PROPERTY, new JsonCommand() {
            @Override
            public Object execute(JSONArray arguments) throws Exception {
                return getSystemProperty(getStringArgument(arguments, 0));
            }
        });
    }

    public boolean isSystemApp(ApplicationInfo info) {
        // Updated system apps count as system too, so a preinstalled app stays in the system group
        // after it is updated.
        return (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
    }

    /**
     * Dotted form of an IPv4 address that Android holds as an int, lowest byte first.
     */
    public static String formatIpAddress(int address) {
        return (address & 0xff) + "." + (address >> 8 & 0xff) + "." + (address >> 16 & 0xff) + "."
                + (address >> 24 & 0xff);
    }

    /**
     * Starts a Wi-Fi scan and waits up to timeoutMillis for its results.
     */
    public JSONArray scanWifi(long timeoutMillis) throws JSONException {
        // Synchronized because the receiver adds results on its delivery thread while this thread
        // reads them after the wait.
        List<ScanResult> results = Collections.synchronizedList(new ArrayList<>());
        ConditionVariable scanDone = new ConditionVariable();
        ScanResultReceiver receiver = new ScanResultReceiver(this, results, scanDone);
        context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        try {
            wifiManager.startScan();
            // Returns on the first broadcast that opens the variable, or after timeoutMillis; on
            // timeout the list may be empty. Called on the main thread, the receiver could not run
            // during the wait, so the call would always time out.
            scanDone.block(timeoutMillis);
        } finally {
            // Unregistered before the results are read, so later broadcasts cannot add to the
            // list.
            context.unregisterReceiver(receiver);
        }
        JSONArray networks = new JSONArray();
        // Iterating a synchronized list still requires holding its lock.
        synchronized (results) {
            for (ScanResult result : results) {
                JSONObject network = new JSONObject();
                network.put("SSID", result.SSID);
                network.put("BSSID", result.BSSID);
                network.put("capabilities", result.capabilities);
                network.put("level", result.level);
                network.put("frequency", result.frequency);
                networks.put(network);
            }
        }
        return networks;
    }

    /**
     * Fetches the URL on a worker thread and blocks until its answer: the HTTP status and body.
     */
    public Object runBlocking(Context context, String url) throws InterruptedException {
        // The one-element array lets the lambda hand back either the JSON answer or the exception
        // it caught.
        Object[] outcome = new Object[1];
        Thread worker = new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    int status = connection.getResponseCode();
                    // A status of 400 or more reads the error stream. That stream can be null,
                    // which leaves the body empty.
                    InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    if (body != null) {
                        byte[] buffer = new byte[4096];
                        for (int n; (n = body.read(buffer)) > 0; ) {
                            bytes.write(buffer, 0, n);
                        }
                        body.close();
                    }
                    // Produces e.g. {"status":200,"body":"..."}. The body is decoded as UTF-8
                    // whatever charset the response declares.
                    outcome[0] = new JSONObject().put("status", status).put("body", bytes.toString("UTF-8"));
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                outcome[0] = e;
            }
        }, "runBlocking");
        worker.start();
        // join() blocks the caller for the whole fetch. An interrupt during the wait throws
        // InterruptedException while the worker keeps running.
        worker.join();
        if (outcome[0] instanceof Exception) {
            // Wraps the worker's exception so the caller sees it with the URL in the message.
            throw new RuntimeException("Request to " + url + " failed", (Exception) outcome[0]);
        }
        return outcome[0];
    }

    /**
     * The key vault, a PKCS12 key store in the app's files. "generate" creates an AES key under
     * each alias of aliases (key size arguments[0], 256 by default) and returns the aliases;
     * "delete" removes the aliases and returns how many existed; "list" returns the aliases held.
     */
    public Object handleKeyOperation(String operation, JSONArray aliases, JSONArray arguments)
            throws IOException, InvalidAlgorithmParameterException, KeyStoreException,
            NoSuchAlgorithmException, CertificateException, JSONException {
        // The vault is loaded from the file and written back on every call, so each call starts
        // from the last stored state.
        File file = context.getFileStreamPath(VAULT_FILE);
        KeyStore vault = KeyStore.getInstance("PKCS12");
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                vault.load(in, VAULT_PASSWORD);
            }
        } else {
            // load(null, ...) starts an empty key store when no file exists yet.
            vault.load(null, VAULT_PASSWORD);
        }
        Object result;
        if ("list".equals(operation)) {
            // list returns before the store step, so it never creates or rewrites the file.
            return new JSONArray(Collections.list(vault.aliases()));
        } else if ("generate".equals(operation)) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            // A null arguments gives AES-256. Otherwise arguments[0] must be a size AES accepts,
            // such as 128, or init throws.
            generator.init(arguments == null ? 256 : arguments.getInt(0));
            for (int i = 0; i < aliases.length(); i++) {
                // An alias that already exists is overwritten with a fresh key.
                vault.setEntry(aliases.getString(i), new KeyStore.SecretKeyEntry(generator.generateKey()),
                        new KeyStore.PasswordProtection(VAULT_PASSWORD));
            }
            result = aliases;
        } else if ("delete".equals(operation)) {
            int deleted = 0;
            for (int i = 0; i < aliases.length(); i++) {
                // Missing aliases are skipped: deleting ["a","b"] when only "a" exists returns 1.
                if (vault.containsAlias(aliases.getString(i))) {
                    vault.deleteEntry(aliases.getString(i));
                    deleted++;
                }
            }
            result = deleted;
        } else {
            // An unknown operation throws before anything is stored.
            throw new IllegalArgumentException("Unknown key operation " + operation);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            vault.store(out, VAULT_PASSWORD);
        }
        return result;
    }

    /**
     * Takes the host as a parameter. With a null context it reports no lock instead of failing.
     */
    public static boolean hasDeviceLock(DeviceSecurityHost device) {

        // Chromebooks and PC-type devices are always reported as secured.
        boolean isChromeBook = false;
        if (device.context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                // FEATURE_PC exists from API 27; older releases check the ARC device-management
                // feature string instead.
                isChromeBook = device.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PC);
            } else {
                isChromeBook = device.context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
            }
        }

        if (!isChromeBook) {
            KeyguardManager km = device.context == null ? null
                    : (KeyguardManager) device.context.getSystemService(Context.KEYGUARD_SERVICE);
            if (km != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    return km.isKeyguardSecure();
                } else {
                    // From API 23, either isDeviceSecure or isKeyguardSecure being true counts as
                    // a lock.
                    return km.isDeviceSecure() || km.isKeyguardSecure();
                }
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * android.os.SystemProperties is not public API, so it is reached by reflection. A null result
     * becomes an empty string, and the reflective exceptions pass to the caller.
     */
    @SuppressLint("PrivateApi")
    public String getSystemProperty(String name) throws ClassNotFoundException, NoSuchMethodException,
            InvocationTargetException, IllegalAccessException {
        @SuppressWarnings("rawtypes")
        Class systemPropertyClazz = Class.forName("android.os.SystemProperties");

        Method getMethod = systemPropertyClazz.getMethod("get", String.class);

        Object obj = getMethod.invoke(null, name);

        if (obj != null) {
            return (String) obj;
        } else {
            return "";
        }
    }
}
