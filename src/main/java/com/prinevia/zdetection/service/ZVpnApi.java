/*
 * Bridges an Android VpnService to a native packet engine loaded from a shared library. A
 * ZwallThread hands the tunnel file descriptor and an initial JSON command list to native code,
 * and later JSON commands go through runApiCommandbyJNI, which retries while the engine is still
 * starting. Feature toggles change static flags on ZVpnService and call reloadVPNSettings. On a
 * four-thread pool, that method rebuilds the intercept HTML pages and resends a clear command
 * followed by the built commands, or stops the VPN when nothing is enabled. Native code calls the
 * @Keep methods to request URL checks, report threats and show notices, and verdicts arriving as
 * device events go back to native as PHISHING_CHECK_RESULT commands. onCreate must run first
 * because it creates the pool and handler; zwallThread and zwallThreadState are static, so every
 * instance shares them.
 */
package com.prinevia.zdetection.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Keep;

import com.prinevia.DeviceEventRegistration;
import com.prinevia.zdetection.R;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.ZThreatReporter;
import com.prinevia.zdetection.api.v1.enums.ZLogLevel;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.internal.NetworkCallback;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.utils.VpnUtil;
import com.prinevia.zdetection.utils.ZVpnSettings;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zdeviceevents.DeviceEventListener;
import com.prinevia.zdeviceevents.ZDeviceEvents;
import com.prinevia.zdeviceevents.ZDeviceEventsCallback;
import com.prinevia.zlog.ZLog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per VpnService; the pool, handler, receiver and event registrations made in
 * onCreate are released in onDestroy.
 */
public class ZVpnApi {

    public static final String TAG = "ZVpnApi";

    static {
        // The packet engine behind the three natives.
        System.loadLibrary("zwall");
    }

    /**
     * Serves as the Context for assets, the files dir, preferences, binding and toasts, and as the
     * target of protect and stopSelf.
     */
    public final VpnService vpnService;

    /**
     * STARTING is set just before a ZwallThread starts, RUNNING once a native command reply
     * contains the success marker, and STOPPED after a stop command is sent.
     */
    public enum ZwallThreadState {
        STOPPED, RUNNING, STARTING
    }
    /**
     * Tunnel descriptor stored by setVpnInterface and closed by stopVpn; hasVpnInterface reports
     * whether it is non-null.
     */
    public ParcelFileDescriptor vpnInterface = null;

    /**
     * Created with four threads in onCreate; reloadVPNSettings drops its work while this is null,
     * but runPhishingContentFilterCheck submits without a check, so it needs onCreate to have run.
     */
    public ExecutorService fixedThreadPool;
    /**
     * Bound to the looper of the thread that ran onCreate; alerts, toasts and whitelist reloads
     * are posted to it.
     */
    public Handler handler;
    /**
     * Refreshed in onCreate and on every reload; while true, notifyPhishingContentFilter and
     * reportPhishingContentFilter return at once.
     */
    public boolean contentFilterEnabled;
    public DeviceEventRegistration phishingRegistration;
    public DeviceEventRegistration contentFilterRegistration;
    /**
     * Shared by notifyPhishingContentFilter (URLs) and notifyBlacklisted (domains), so a string
     * recorded by one also suppresses the other; nothing here clears it.
     */
    public Set<String> alreadyNotified = new HashSet<String>();
    /**
     * Keys are url + "#" + visit, so "u#" (visited) and "u#1" (opened) are separate entries and
     * each is reported once.
     */
    public Set<String> alreadyReported = new HashSet<String>();

    /**
     * Passed to native only when a ZwallThread starts, so changing it affects only threads started
     * afterwards.
     */
    public boolean vpnUseSendPacketAPI = false;
    /**
     * Static and initially null; null counts as not STOPPED, so onDestroy sends a stop command
     * even if no thread was ever started.
     */
    public static ZwallThreadState zwallThreadState;

    /**
     * Stores the service only; nothing else is set up until onCreate.
     */
    public ZVpnApi(final VpnService vpnService) {
        this.vpnService = vpnService;
    }

    // Debug trace; intentionally a no-op.
    private static void debug(String msg, Object... args) {
    }

    /**
     * Registered in onCreate and removed in onDestroy; the WIFI_CHANGE command goes through
     * runApiCommandbyJNI, so a callback can block for up to about two seconds of retries while the
     * engine is not RUNNING.
     */
    public final NetworkCallback callback = new NetworkCallback() {
        @Override
        public void onConnect(String networkId, boolean isZNetwork) {
            debug("onConnect():" + networkId);
            // Any network connect or disconnect sends WIFI_CHANGE; the VPN keeps running.
            notifyVpnWifiChangeIfRunning(true);
        }

        @Override
        public void onDisconnect(String networkId) {
            debug("onDisconnect():" + networkId);
            notifyVpnWifiChangeIfRunning(true);
        }
    };

    /**
     * Binding is skipped when the connection already reports connected, and a RuntimeException
     * from bindService is swallowed so startup continues unbound. The pool and handler are created
     * before the network callback, locale receiver and event listeners are registered, so those
     * handlers find them set.
     */
    public void onCreate() {
        if (!vpnConnection.connected) {
            try {
                vpnService.bindService(new Intent(vpnService.getApplicationContext(), ZVpnService.class), vpnConnection, Context.BIND_WAIVE_PRIORITY);
            } catch (final RuntimeException e) {
                debug("\tException: " + e);
            }
        }

        fixedThreadPool = Executors.newFixedThreadPool(4);

        ZVpnService.setIsRunning(true, this);
        this.handler = new Handler();

        ZDetectionInternal.onVpnStarted();
        ZDetectionInternal.addNetworkCallback(callback);

        // Locale changes trigger a reload, which regenerates the intercept pages from string
        // resources resolved in the current locale.
        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        vpnService.registerReceiver(mLangReceiver, intentFilter);

        contentFilterEnabled = VpnUtil.isContentFilterEnabled();
        // Both reply channels share filterListener, which tells them apart by whether the event id
        // contains "zcontent".
        phishingRegistration = ZDeviceEvents.getInstance().listen("com.prinevia.zphish.reply", filterListener);
        contentFilterRegistration = ZDeviceEvents.getInstance().listen("com.prinevia.zcontent.reply", filterListener);

        // Submitted last, after both reply listeners are registered.
        ZDeviceEvents.getInstance().submit("com.prinevia.zvpn.started");
    }
    
    /**
     * Unbinding, the stop command, unregistering the receiver and removing the network callback
     * each swallow their exceptions, so the remaining teardown still runs. The pool is shut down,
     * so tasks already queued still run but no new ones are accepted.
     */
    public void onDestroy(){
        try {
            vpnService.unbindService(vpnConnection);
        } catch (Exception e) {
        }

        ZDeviceEvents.getInstance().submit("com.prinevia.zvpn.stopped");
        
        if (phishingRegistration != null)
            ZDeviceEvents.getInstance().unlisten(phishingRegistration);

        if (contentFilterRegistration != null)    
            ZDeviceEvents.getInstance().unlisten(contentFilterRegistration);
        
        try {
            // While the state is STARTING or null, runApiCommandbyJNI retries the stop command
            // until it succeeds or 40 calls pass; the state is set to STOPPED either way.
            if (zwallThreadState != ZwallThreadState.STOPPED) {
                runApiCommandbyJNI(ZVpnSettings.stopCommand().toString());
                zwallThreadState = ZwallThreadState.STOPPED;
            }
        } catch (final JSONException e) {
        }

        ZVpnService.setIsRunning(false, null);
        ZDetectionInternal.onVpnStopped();
        fixedThreadPool.shutdown();

        try {
            vpnService.unregisterReceiver(mLangReceiver);
        } catch (final Exception e) {
        }
        try {
            ZDetectionInternal.removeNetworkCallback(callback);
        } catch (final Exception e) {
        }
    }

    /**
     * Payloads must carry "sessionkey" and "url", or getString throws JSONException out of onEvent
     * and no result is sent. For example, {"sessionkey":"k","url":"u","phishing":true} on the
     * phishing channel produces action PHISHING with an empty threat object.
     */
    public DeviceEventListener filterListener = new DeviceEventListener() {
        @Override
        public void onEvent(String id, String payload, ZDeviceEventsCallback callback) throws JSONException {
            JSONObject payloadObject = new JSONObject(payload);
            String sessionKey = payloadObject.getString("sessionkey");
            String url = payloadObject.getString("url");
            // CLEAN with an empty threat is the reply for error payloads and for phishing replies
            // whose flag is false.
            String action = "CLEAN";
            JSONObject tappedThreat = new JSONObject();
            if (payloadObject.has("error")) {
                debug("zphish error: " + payloadObject.getString("error"));
                notifyPhishingContentFilterCheckComplete(sessionKey, url, action, tappedThreat);
            } else {
                if (id.contains("zcontent")) {
                    action = payloadObject.getString("action");
                    if (payloadObject.has("tapped_threat")) {
                        tappedThreat = payloadObject.getJSONObject("tapped_threat");
                    } else {
                        // Without a tapped_threat key the whole payload is used as the threat;
                        // alert text is built from it later only if it has legacyThreatId.
                        tappedThreat = payloadObject;
                    }
                } else { // zphish
                    final boolean phishing = payloadObject.getBoolean("phishing");
                    if (phishing) {
                        ZDetectionInternal.logEvent(ZLogLevel.WARNING, "Phishing  - " + url);
                        action = "PHISHING";
                    }
                }
                notifyPhishingContentFilterCheckComplete(sessionKey, url, action, tappedThreat);
            }
        }
    };

    /**
     * Logs at warning level with the TAG prefix.
     */
    static public void info(String msg, Object... args) {
        ZLog.w(TAG + ": " + msg, args);
    }
    
    /**
     * Registered in onCreate for locale changes; reloads without forcing.
     */
    public BroadcastReceiver mLangReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadVPNSettings(false);
        }
    };
    
    /**
     * Sends the command up to 40 times, sleeping 50 ms between calls, and returns the last reply,
     * which may be null. If the state is already RUNNING, the first reply is returned whatever it
     * says. Otherwise a reply containing "success":true, spelled exactly that way without spaces,
     * ends the loop and sets RUNNING. For example, in STARTING with replies null, null, then
     * success, there are three calls and about 100 ms of sleep.
     */
    public String runApiCommandbyJNI(String message) {
        String runResult = null;
        int loopCounter = 0;
        final int timeout = 40;
        while (loopCounter++ < timeout) {
            runResult = runApiCommandbyJNINative(message);

            if (zwallThreadState == ZwallThreadState.RUNNING) {
                break;
            }

            if (runResult != null && runResult.contains("\"success\":true")) {
                zwallThreadState = ZwallThreadState.RUNNING;
                break;
            }

            try {
                Thread.sleep(50, 0);
            } catch (final InterruptedException ex) {
            }
            debug("runApiCommandbyJNI: retrying command while zWallThreadIsStarting loop:" + (loopCounter + 1));
        }

        // The counter is post-incremented in the loop test, so after 40 unsuccessful calls it ends
        // at 41 and the warning is logged.
        if (loopCounter >= timeout) {
            ZLog.w(TAG, "runApiCommandbyJni timeout waiting for zwallThread");
        }
        
        return runResult;
    }

    /**
     * The config stat decides which stat to read: the ZPROTECT phishing stat when config is
     * enabled, otherwise the generic phishing feature stat. Both default to false.
     */
    private boolean isPhishingPolicyEnabled() {
        boolean zprotectConfigEnabled =  ZipsStatistics.getBooleanStat("STAT_ZPROTECT_CONFIG_ENABLED",false);
        String phishingPolicyStatKey = zprotectConfigEnabled ? "STAT_ZPROTECT_PHISHING_ENABLED" : "STAT_PHISHING_FEATURE_ENABLED";
        return ZipsStatistics.getBooleanStat(phishingPolicyStatKey, false);
    }

    /**
     * Reloads only when the flag actually changes, so repeated calls do nothing.
     */
    public void enablePhishing() {
        if (!ZVpnService.isVpnFeatureEnabled()) {
            ZVpnService.setVpnFeatureEnabled(true);
            reloadVPNSettings(false);
        }
    }
    
    public void disablePhishing() {
        if (ZVpnService.isVpnFeatureEnabled()) {
            ZVpnService.setVpnFeatureEnabled(false);
            reloadVPNSettings(false);
        }
    }

    /**
     * The UUID and flag are set before the reload is queued, so the pool task reads the new flag
     * when it builds commands.
     */
    public void enableNetworkSinkhole(String threatUUID) {
        debug("enableNetworkSinkhole: " + threatUUID);
        ZVpnService.sinkholeOriginalThreatUUID = threatUUID;
        ZVpnService.isNetworkSinkholeEnabled = true;
        reloadVPNSettings(false);
    }

    /**
     * Stops the whole VPN directly only when no feature remains and the VPN was started by the
     * sinkhole. Otherwise it reloads, and the reload itself stops the VPN when no feature is on
     * and the ZPROTECT config stat is false.
     */
    public void disableNetworkSinkhole() {
        ZVpnService.sinkholeOriginalThreatUUID = null;
        ZVpnService.isNetworkSinkholeEnabled = false;

        if (!hasFeatureEnabled() && ZVpnService.WasStartedBySinkhole) {
            stopVpn();
        } else {
            reloadVPNSettings(false);
        }
    }

    /**
     * A null or empty UUID keeps any previously stored UUID, but the flag is still set to true.
     */
    public void enableTunnelUnsecureTraffic(String threatUUID) {
        if (!TextUtils.isEmpty(threatUUID)) {
            ZVpnService.tunnelUnsecureTrafficOriginalThreatUUID = threatUUID;
        }

        ZVpnService.isTunnelUnsecureTrafficEnabled = true;
        reloadVPNSettings(false);
    }

    public void disableTunnelUnsecureTraffic() {
        ZVpnService.tunnelUnsecureTrafficOriginalThreatUUID = null;
        ZVpnService.isTunnelUnsecureTrafficEnabled = false;

        if (!hasFeatureEnabled() && ZVpnService.WasStartedByTunnelUnsecureTrafficAction) {
            stopVpn();
        } else {
            reloadVPNSettings(false);
        }
    }

    public boolean hasVpnInterface() {
        return vpnInterface != null;
    }
    
    /**
     * True when any one of phishing, sinkhole or tunnelling is on.
     */
    private boolean hasFeatureEnabled() {
        debug("hasFeatureEnabled: P:" + ZVpnService.isVpnFeatureEnabled() + " N:" + ZVpnService.isNetworkSinkholeEnabled + " T:" + ZVpnService.isTunnelUnsecureTrafficEnabled);

        return ZVpnService.isVpnFeatureEnabled() || ZVpnService.isNetworkSinkholeEnabled || ZVpnService.isTunnelUnsecureTrafficEnabled;
    }

    /**
     * All work runs on the pool, and a request made while the pool is null is dropped. The clear
     * command is sent first, then each built command in array order. A JSONException stops the
     * remaining commands, but the started event is still submitted. When neither a feature nor the
     * ZPROTECT config stat is on, the task asks ZVpnService to stop instead.
     */
    public void reloadVPNSettings(final boolean forceReload) {
        final Runnable generateFiles = new Runnable() {
            @Override
            public void run() {
                contentFilterEnabled = VpnUtil.isContentFilterEnabled();
                if (hasFeatureEnabled() || ZipsStatistics.getBooleanStat("STAT_ZPROTECT_CONFIG_ENABLED", false)) {
                    debug("\tSending current feature states to the native.. ");
                    generatePhishingHtml("zwall/phishing_intercept.html", new File(vpnService.getFilesDir(), "phishing_intercept.html").getAbsolutePath());
                    generateContentFilterHtml("zwall/content_intercept.html", new File(vpnService.getFilesDir(), "content_intercept.html").getAbsolutePath());
                    try {
                        debug("Reloading VPN Settings");
                        final ZVpnSettings settings = new ZVpnSettings(vpnService.getApplicationContext(), true);
                        final String vpnSettingClear = ZVpnSettings.clearCommand().toString();
                        debug("Sending clear command to device", "command", vpnSettingClear);
                        String runResult = runApiCommandbyJNI(vpnSettingClear);
                        debug("Command clear result", "result", runResult);
                        // forceReload is only passed through to buildCommands; ZwallThread always
                        // builds its initial list with false.
                        final JSONArray jsons = settings.buildCommands(ZVpnService.isNetworkSinkholeEnabled, ZVpnService.isTunnelUnsecureTrafficEnabled, isPhishingPolicyEnabled(), ZipsStatistics.getBooleanStat("STAT_CONTENT_FILTER_ENABLED",false), forceReload);
                        for (int i = 0; i < jsons.length(); i++) {
                            final String settingsData = jsons.getJSONObject(i).toString();
                            debug("Sending command to device", "command", settingsData);
                            runResult = runApiCommandbyJNI(settingsData);
                            debug("Command result", "result", runResult);
                        }
                    } catch (final JSONException ex) {
                    }
                    debug("Settings reloaded - sending event that the vpn stated to reload the rules too.");
                    // Submitted after every reload that reaches this branch, including one whose
                    // command sending was cut short.
                    ZDeviceEvents.getInstance().submit("com.prinevia.zvpn.started");
                } else {
                    debug("\tNo features of the VPN are enabled. We can stop it. ");
                    ZVpnService.stopVpnIfRunning(vpnService.getApplicationContext());
                }
            }
        };
        if (fixedThreadPool != null) {
            fixedThreadPool.submit(generateFiles);
        }
    }

    /**
     * Alert text and title are filled only when the action contains ALERT or BLOCK and the threat
     * has legacyThreatId. For example, "BLOCK" with such a threat takes its text from
     * getAlertText(true) and its title from getHumanThreatName, while "PHISHING" or "CLEAN" sends
     * empty strings. Any exception is swallowed, and then no result reaches native.
     */
    final void notifyPhishingContentFilterCheckComplete(String sessionKey, String url, String action, JSONObject tappedThreat) {
        
        debug("remote zphish check on " + url + " with key " + sessionKey + " complete. action: " + action);
        try {
            String text = "";
            String title = "";
            if ((action.contains("ALERT") || action.contains("BLOCK")) && tappedThreat.has("legacyThreatId")) {
                Threat threat = Threat.create(tappedThreat);
                text = threat.getAlertText(true).toString();
                title = threat.getHumanThreatName();
            }
            final JSONObject json = new JSONObject();
            json.put("Type", ZVpnSettings.ZVpnCommandType.PHISHING_CHECK_RESULT.value);
            json.put("SessionKey", sessionKey);
            json.put("Url", url);
            json.put("action", action);
            json.put("msg", text);
            json.put("title", title);
            json.put("tapped_threat", tappedThreat);
            String runResult = runApiCommandbyJNI(json.toString());
            debug("jni result: " + runResult);
        } catch (Exception e) {
        }
    }

    /**
     * A null descriptor is stored and nothing else happens. For a non-null one, an existing thread
     * is sent a stop command unless the state is STOPPED, and isAlive is polled once a second. The
     * pre-increment allows at most four one-second sleeps, and a thread still alive after that
     * leaves the counter at 5, which logs the warning. An exception during the stop or the wait is
     * swallowed, and the new thread is started anyway.
     */
    public void setVpnInterface(final ParcelFileDescriptor parcelFileDescriptor) {
        debug("setVpnInterface(): " + parcelFileDescriptor + " for api: " + this);
        vpnInterface = parcelFileDescriptor;
        if (vpnInterface != null) {
            if (zwallThread != null) {
                try {
                    String commandResult = "STOPPED";
                    if (zwallThreadState != ZwallThreadState.STOPPED) {
                        commandResult = runApiCommandbyJNI(ZVpnSettings.stopCommand().toString());
                        zwallThreadState = ZwallThreadState.STOPPED;
                    }
                    int counterWaitLoop = 0;
                    while (zwallThread.isAlive() && ++counterWaitLoop < 5) {
                        Thread.sleep(1000, 0);
                    }
                    
                    if (counterWaitLoop >= 5) {
                        ZLog.w(TAG, "setVpnInterface timeout waiting for zwallThread exit");
                    }

                    zwallThread = null;
                    
                    debug(commandResult + ", count=" + counterWaitLoop);
                    
                } catch (final JSONException | InterruptedException e) {
                }
            }

            vpnInterface = parcelFileDescriptor;
            // The thread gets the raw int from getFd; the ParcelFileDescriptor stays in
            // vpnInterface and is closed by stopVpn.
            zwallThread = new ZwallThread(vpnInterface.getFd());
            debug("\tStarting new Thread_ " + zwallThread);
            // Set before start so commands sent before the engine answers are retried by
            // runApiCommandbyJNI.
            zwallThreadState = ZwallThreadState.STARTING;
            zwallThread.start();
        }
    }
        
    /**
     * Clears the running flags before closing the interface and stopping the service; a close
     * failure is only logged, and stopSelf still runs.
     */
    public void stopVpn() {
        ZVpnService.setIsRunning(false, null);
        ZDetectionInternal.onVpnStopped();
        try {
            if (vpnInterface != null) {
                vpnInterface.close();
            }
        } catch (final Exception e) {
            debug("ZVpnApi Error stopping zVPN: " + e);
        }
        vpnService.stopSelf();
    }

    /**
     * Logged to the debug logger, then handled exactly like stopVpn.
     */
    public void onRevoke() {
        ZDetectionInternal.getDebugLogger().logEvent(ZLogLevel.DEBUG, "VPN Revoked");
        stopVpn();
    }

    /**
     * Reached only through the synchronized sendPacket.
     */
    private native boolean sendPacketNative(byte[] packet, int offset, int length);

    /**
     * Delegates to VpnService.protect, which makes the socket's traffic bypass the VPN and returns
     * false if that fails.
     */
    public boolean protect(int socket) {
        return vpnService.protect(socket);
    }

    /**
     * Called only from the retry loop in runApiCommandbyJNI; getStats parses its reply as JSON.
     */
    private native String runApiCommandbyJNINative(String json);

    /**
     * With the ZPROTECT config stat on and a non-empty custom page stored, that page is written
     * verbatim and the method returns; if that write throws, it falls through to the asset
     * template. Both paths convert text with the platform default charset.
     */
    private void generatePhishingHtml(String phishingFilePath, String destinationFilePath) {
        if (ZipsStatistics.getBooleanStat("STAT_ZPROTECT_CONFIG_ENABLED", false)) {
            final String html = ZipsStatistics.getStat("STAT_ZPROTECT_BLOCKED_HTML_PAGE");
            if (null != html && html.length() > 0) {
                try {
                    try (final OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(destinationFilePath))) {
                        outputStream.write(html.getBytes());
                    }
                    return;
                } catch (Exception e) {
                }
            }
        }

        // The template is read fully into memory in 1 KB chunks before the placeholders are
        // replaced; the brand logo placeholder receives two string resources joined together.
        try (
                final InputStream inputStream = vpnService.getAssets().open(phishingFilePath);
                final OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(destinationFilePath));
                ) {
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer, 0, buffer.length)) != -1) {
                result.write(buffer, 0, length);
            }
            
            String htmlString = new String(result.toByteArray());
            htmlString = htmlString.replace("#title#", vpnService.getString(R.string.phishing_intercept_title));
            htmlString = htmlString.replace("#body#", vpnService.getString(R.string.phishing_intercept_body));
            htmlString = htmlString.replace("#button.back#", vpnService.getString(R.string.intercept_button_back));
            htmlString = htmlString.replace("#button.continue#", vpnService.getString(R.string.intercept_button_continue));
            htmlString = htmlString.replace("#checkbox#", vpnService.getString(R.string.intercept_checkbox));
            htmlString = htmlString.replace("#img.shield#", vpnService.getString(R.string.intercept_img_shield));
            htmlString = htmlString.replace("#img.brandLogo#", vpnService.getString(R.string.intercept_brand_logo_part1) + vpnService.getString(R.string.intercept_brand_logo_part2));
            htmlString = htmlString.replace("#brand.logo.div.background.color#", vpnService.getString(R.string.intercept_brand_logo_background_color));

            // Closing the try-with-resources flushes the buffered stream; an IOException is
            // dropped without a log.
            outputStream.write(htmlString.getBytes());
        } catch (IOException ex) {
        }
    }
    
    /**
     * Same template flow as the phishing page but with no custom-page branch and no title or body
     * placeholders.
     */
    private void generateContentFilterHtml(String contentFilePath, String destinationFilePath) {
        try (
                final InputStream inputStream = vpnService.getAssets().open(contentFilePath);
                final OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(destinationFilePath));
                ) {
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer, 0, buffer.length)) != -1) {
                result.write(buffer, 0, length);
            }

            String htmlString = new String(result.toByteArray());
            htmlString = htmlString.replace("#button.back#", vpnService.getString(R.string.intercept_button_back));
            htmlString = htmlString.replace("#button.continue#", vpnService.getString(R.string.intercept_button_continue));
            htmlString = htmlString.replace("#checkbox#", vpnService.getString(R.string.intercept_checkbox));
            htmlString = htmlString.replace("#img.shield#", vpnService.getString(R.string.intercept_img_shield));
            htmlString = htmlString.replace("#img.brandLogo#", vpnService.getString(R.string.intercept_brand_logo_part1) + vpnService.getString(R.string.intercept_brand_logo_part2));
            htmlString = htmlString.replace("#brand.logo.div.background.color#", vpnService.getString(R.string.intercept_brand_logo_background_color));

            outputStream.write(htmlString.getBytes());
        } catch (IOException ex) {
        }
    }

    /**
     * Called only from ZwallThread.run, whose run ends when this returns; setVpnInterface polls
     * for that after sending the stop command.
     */
    public native void sendFDbyJNI(final int vpnFD, String filesDir, String userSettings, boolean useSendPacketNativeAPI);

    public void setVpnUseSendPacketAPI(boolean value) {
        vpnUseSendPacketAPI = value;
    }

    /**
     * Synchronized on this instance, so only one native send runs at a time per instance.
     */
    public synchronized boolean sendPacket(byte[] packet, int offset, int length) {
        return sendPacketNative(packet, offset, length);
    }

    /**
     * An inner class so it can use the outer instance's service and flags. It regenerates both
     * pages, builds the initial command list and hands it to native as a JSON array string. If
     * setup throws, the exception is only passed to the no-op debug and the thread ends with the
     * state left at STARTING.
     */
    public class ZwallThread extends Thread {

        public final int fileDescriptor;

        public ZwallThread(final int fileDescriptor) {
            this.fileDescriptor = fileDescriptor;
            debug("new ZwallThread");
        }

        @Override
        public void run() {
            debug("--> ZwallThread:run()");
            debug("\tSending the FD: " + fileDescriptor);
            try {
                generatePhishingHtml("zwall/phishing_intercept.html", new File(vpnService.getFilesDir(), "phishing_intercept.html").getAbsolutePath());
                generateContentFilterHtml("zwall/content_intercept.html", new File(vpnService.getFilesDir(), "content_intercept.html").getAbsolutePath());
                final ZVpnSettings settings = new ZVpnSettings(ZDetectionInternal.getAppContext(), true);
                final String settingsData = settings.buildCommands(ZVpnService.isNetworkSinkholeEnabled, ZVpnService.isTunnelUnsecureTrafficEnabled, isPhishingPolicyEnabled(), ZipsStatistics.getBooleanStat("STAT_CONTENT_FILTER_ENABLED",false), false).toString();
                debug("\t sendFDbyJNI Initial Commands: " + settingsData.length() + " : " + settingsData);
                sendFDbyJNI(fileDescriptor, vpnService.getFilesDir().getAbsolutePath(), settingsData, vpnUseSendPacketAPI);
                debug("\tZWall Send returned. Connected: " + vpnConnection.connected);
            } catch (final JSONException ex) {
                debug("ZVpnApi Error creating json commands" + ex);
            } catch (final Exception e) {
                debug("Exception: " + e);
            }
            debug("<-- ZwallThread:run()");
        }
    }

    /**
     * Any failure, including a null or non-JSON reply, yields an empty object, so callers never
     * receive null.
     */
    public JSONObject getStats() {
        JSONObject statsObj;
        try {
            final JSONObject json = new JSONObject();
            json.put("Type", ZVpnSettings.ZVpnCommandType.GET_STATS.value);
            String runResult = runApiCommandbyJNI(json.toString());
            debug("jni result: " + runResult);
            statsObj = new JSONObject(runResult);
        } catch (final Exception ex) {
            statsObj = new JSONObject();
        }
        return statsObj;
    }

    @Keep
    public void notifyPhishingContentFilter(String sessionKey, String url, String content, boolean isIframe) {
        debug("notifyPhishingContentFilter(): " + url + " allowContinue:" + isIframe + " filter known urls: " + ZDetectionInternal.filterKnownUrls);
        
        if (contentFilterEnabled)
            return;
        
        if (!alreadyNotified.contains(url) || !ZDetectionInternal.filterKnownUrls) {
            alreadyNotified.add(url);
            handler.post(new Runnable() {
                public void run() {
                    ZDetectionInternal.notifyPhishingAlert(url, content);
                }
            });
        }
    }

    /**
     * The verdict is produced on a pool thread either way. When either malicious-website
     * collection stat is on, PhishingCheckTask receives the content-filter policy read at call
     * time; otherwise the URL is answered CLEAN with an empty threat.
     */
    @Keep
    public void runPhishingContentFilterCheck(final String sessionKey, final String url) {
        boolean contentFilterOnByPolicy = VpnUtil.isContentFilterEnabled();
        if (ZipsStatistics.getInstance(vpnService.getApplicationContext()).getCollectStat(ThreatType.MALICIOUS_WEBSITE) || ZipsStatistics.getInstance(vpnService.getApplicationContext()).getCollectStat(ThreatType.MALICIOUS_WEBSITE_OPENED)) {
            debug("zphish check on " + url + " with key " + sessionKey);
            fixedThreadPool.submit(new PhishingCheckTask(this, contentFilterOnByPolicy, url, sessionKey));
        } else {// malicious website threats are not collected - report the url as clean
            fixedThreadPool.submit(new Runnable() {
                public void run() {
                    try {
                        notifyPhishingContentFilterCheckComplete(sessionKey, url, "CLEAN", new JSONObject());
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * The ZPROTECT stat suppresses these toasts entirely. Otherwise each domain is shown once;
     * null or "default" uses the generic message, and any other domain is formatted into the
     * domain message.
     */
    @Keep
    public void notifyBlacklisted(final String domain) {
        final boolean disableSinkholeManualNotifications = ZipsStatistics.getBooleanStat("STAT_ZPROTECT_DISABLE_SINKHOLE_NOTIFICATIONS", false);
        if(disableSinkholeManualNotifications)
            return;

        debug("notifyBlacklisted(): " + domain);
        if (!alreadyNotified.contains(domain)) {
            alreadyNotified.add(domain);
            handler.post(new Runnable() {
                public void run() {
                    final String text;
                    if(domain == null || domain.equals("default")) {
                        text = vpnService.getString(R.string.sinkhole_blocked_default);
                    } else {
                        text = vpnService.getString(R.string.sinkhole_blocked_domain, domain);
                    }

                    Toast.makeText(vpnService, text, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * A non-empty visit reports the URL as opened and an empty one as visited; for example, visit
     * "" gives key "u#" and calls maliciousUrlVisited once.
     */
    @Keep
    public void reportPhishingContentFilter(String sessionKey, String url, String content, String visit) {
        debug("reportPhishingContentFilter(): " + url + " visited:" + visit);
        
        if (contentFilterEnabled)
            return;

        String urlAndVisit = url + "#" + visit;
        if (!alreadyReported.contains(urlAndVisit)) {
            alreadyReported.add(urlAndVisit);

            if (!visit.isEmpty()) {
                new ZThreatReporter().maliciousUrlOpened(url);
            } else {
                new ZThreatReporter().maliciousUrlVisited(url);
            }
        }
    }
    
    /**
     * Forwarded only when the service is a ZVpnService; otherwise the event is ignored.
     */
    @Keep
    public void dnsMonitorEvent(int eventInt) {
        if (vpnService instanceof ZVpnService) {
            ((ZVpnService) vpnService).dnsMonitorEvent(eventInt);
        }
    }
    
    /**
     * Event 0 increments the URL counter; any other n increments the stat ending in "STEP_" plus
     * n, so 3 updates STAT_PHISHING_STATS_STEP_3. Every event is also logged as a phishing step.
     */
    @Keep
    public void increasePhishingStat(String url, int eventInt){
        ZipsStatistics.incStat(eventInt==0?"STAT_PHISHING_STATS_URLS":"STAT_PHISHING_STATS_STEP_"+eventInt, 1L);
        ZDetectionInternal.getDebugLogger().logPhishingStep(url, eventInt, null);
    }

    /**
     * A URL is allowed when any stored entry contains its host as a substring; for example, a
     * stored "sub.host" allows a URL whose host is "host". An empty set allows nothing.
     */
    public boolean isAllowedUrl(String url) {
        final URI uri = URI.create(url);
        final SharedPreferences pref = vpnService.getSharedPreferences("zvpn_whitelist", Context.MODE_PRIVATE);
        final Set<String> whiteListSet = pref.getStringSet("whitelist", new HashSet<String>());
        boolean allowed = false;

        for (String host : whiteListSet) {
            if (host.contains(uri.getHost())) {
                allowed = true;
                break;
            }
        }
        debug("isAllowedUrl(): " + url + " contains: " + uri.getHost() + ", res: " + allowed);
        return allowed;
    }

    /**
     * Stores a host, then posts a reload to the handler so the new set is included the next time
     * commands are built.
     */
    public void notifyWhitelisted(String urlOrHost) {
        debug("notifyWhitelisted(): " + urlOrHost);

        // The set returned by SharedPreferences must not be modified, so a NEW set with the new entry is stored
        final SharedPreferences pref = vpnService.getSharedPreferences("zvpn_whitelist", Context.MODE_PRIVATE);
        final Set<String> whiteListSet = pref.getStringSet("whitelist", new HashSet<String>());

        final Set<String> newHostsSet = new HashSet<>(whiteListSet);
        final String hostToWhitelist = urlOrHost.startsWith("http") ? URI.create(urlOrHost).getHost() : urlOrHost;
        newHostsSet.add(hostToWhitelist);
        pref.edit().putStringSet("whitelist", newHostsSet).apply();

        // whitelist changed - reload the settings so the vpn gets the new whitelist
        handler.post(new Runnable() {
            public void run() {
                reloadVPNSettings(false);
            }
        });
    }

    /**
     * Sends a RELOAD_CONFIG command that carries the URL and the permanent flag. Unlike
     * notifyWhitelisted, nothing is written to preferences here. A JSONException is dropped.
     */
    public void notifyAllowedUrl(String urlOrHost, boolean permanent) {
        debug("notifyAllowedUrl(): " + urlOrHost);

        final JSONObject json = new JSONObject();
        try {
            json.put("Type", ZVpnSettings.ZVpnCommandType.RELOAD_CONFIG.value);
            json.put("allow_url", urlOrHost);
            json.put("action", "action");
            json.put("permanent", permanent);
            String runResult = runApiCommandbyJNI(json.toString());
            debug("jni result: " + runResult);
        } catch (final JSONException ex) {
        }
    }

    /**
     * The WIFI_CHANGE command is always sent, and any failure is swallowed; only when keepRunning
     * is false is the VPN stopped afterwards.
     */
    public void notifyVpnWifiChangeIfRunning(boolean keepRunning) {
        try {
            final JSONObject json = new JSONObject();
            json.put("Type", ZVpnSettings.ZVpnCommandType.WIFI_CHANGE.value);
            String runResult = runApiCommandbyJNI(json.toString());
            debug("jni result: " + runResult);
        } catch (Exception e) {
        }

        if (!keepRunning) {
            stopVpn();
        }
    }

    /**
     * Static nested, so it holds no reference to ZVpnApi. onCreate reads connected to skip
     * rebinding, and ZwallThread logs it.
     */
    public static class VpnConnection implements ServiceConnection {

        public boolean connected = false;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            debug("onServiceConnected()");
            connected = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            debug("onServiceDisconnected()");
            connected = false;
        }

    }

    /**
     * A field initializer, so it is set before the constructor body and is available to onCreate
     * and onDestroy.
     */
    public final VpnConnection vpnConnection = new VpnConnection();
    /**
     * Static, so setVpnInterface on any instance stops and replaces the thread started by another.
     */
    public static ZwallThread zwallThread;
}
