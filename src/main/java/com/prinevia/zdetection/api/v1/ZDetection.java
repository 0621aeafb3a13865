package com.prinevia.zdetection.api.v1;

import android.content.Context;

import com.prinevia.dangerzone.DangerZoneManager;
import com.prinevia.zdetection.api.v1.apprisk.AppRisks;
import com.prinevia.zdetection.api.v1.dangerzone.DangerZoneController;
import com.prinevia.zdetection.api.v1.enums.ScanType;
import com.prinevia.zdetection.api.v1.enums.ZLogLevel;
import com.prinevia.zdetection.api.v1.malware.MaliciousAppInfo;
import com.prinevia.zdetection.api.v1.malware.MalwareScanCallback;
import com.prinevia.zdetection.api.v1.malware.MalwareScanController;
import com.prinevia.zdetection.api.v1.siteinsight.UrlScanResultIF;

import java.util.List;

import z9.Loader;

/**
 * This class allows to interact with ZDetection on demand.
 */
public class ZDetection {
    /**
     * Public and not final, so any code in the process can read or overwrite this field directly.
     * Java does not tie it to what getInstance returns, so callers should use getInstance rather
     * than this field. It starts as null until something assigns it.
     */
    public static ZDetection instance;
    /**
     * Public, mutable instance field. Nothing shown in Java assigns it, so it is null unless
     * native code or a caller sets it. It is separate from the DangerZoneController returned by
     * the static getDangerZoneController, which may be null when no Danger Zone configuration is
     * given.
     */
    public DangerZoneManager dangerZoneManager;

    static {
        // Loads the native implementation that every native method below depends on. The JVM runs
        // this block once, before the first static call or instance creation, so it always comes
        // before any native method is reached. If it throws, class initialization fails with
        // ExceptionInInitializerError, and later uses of the class fail with NoClassDefFoundError.
        Loader.l(170813613);
    }

    /**
     * Get the shared instance of ZDetection
     * @return Shared instance of the ZDetection class
     * @see #setAppContext(Context)
     */
    public static native ZDetection getInstance();

    /**
     * Initialize the ZDetection engine with the provided context.
     * @param context A valid context
     */
    public static native void initialize(Context context);

    /**
     * Takes no context and no callback. Unlike stopDetecting(ThreatCallback), it gives the caller
     * no way to wait for shutdown tasks to finish.
     */
    public static native void shutdownZIAPEngine();

    /**
     * Set context to be used when launching ZDetection, should be set when the app is loaded from MainActivity.onCreate
     * @param context A valid context
     * @see #setAppContext(Context)
     */
    public static native void setAppContext(Context context);

    /**
     * Set the configuration to be used for when ZDetection starts.  If set, any configuration set from
     * methods such as {@link #setTrackingIds(String, String)} will be ignored (wil result in unstable SDK behavior).
     * The configuration should only be set before starting the engine.
     * @param config Configuration containing the tracking IDs to be used
     * @see com.prinevia.zdetection.api.v1.ZiapDetectionConfiguration
     */
    public static native void setConfiguration(ZiapDetectionConfiguration config);

    /**
     * Start running ZDetection on the local device.<br>
     * This function will use the previously configured context.
     * @see #setAppContext(Context)
     */
    public static native void startDetecting(Context context);

    /**
     * Stop running ZDetection on the local device.<br>
     * This function will only throw an error if the engine was not running.
     */
    public static native void stopDetecting();

    /**
     * Stop running ZDetection on the local device<br>
     * Use the accepting callback to wait for the engine to complete its shutdown tasks.<br>
     * This function will use the previously configured context.<br>
     * This function will only throw an error if the engine was not running.
     * @see #setAppContext(Context)
     * @param threatCallback Optional parameter to provide an accepting callback
     */
    public static native void stopDetecting(ThreatCallback threatCallback);

    /**
     * Used to indicate ZDetection run state
     * @return True if ZDetection is reporting detections to the server.
     * This is a convenience function which uses the tracking IDs to query the status
     * @see #setTrackingIds(String, String) 
     * @see #setSafeTrackingIds(String, String)
     */
    public static native boolean isZDetectionAvailable(Context context);

    /**
     * Store this app's tracking IDs, and force login any unlinked devices.<br>
     * These IDs can be either your web site's product ID and the user's email address,
     * or the provided DemoApp IDs.
     *
     * @param mlAccountId main tracking ID, usually a user's email address or account name
     * @param acceptorAccountId secondary tracking ID, force linked to main ID
     */
    @Deprecated
    public static native void setTrackingIds(String mlAccountId, String acceptorAccountId);

    /**
     * Store this app's tracking IDs only during this session (until ZDetection is stopped).<br>
     * These IDs can be either your web site's product ID and the user's email address,
     * or the provided DemoApp IDs.<br>
     * <b>Tracking IDs changed using this method will be lost on application restarts.</b>
     *
     * @param mlAccountId main tracking ID, usually a user's email address or account name
     * @param acceptorAccountId secondary tracking ID, force linked to main ID
     */
    public static native boolean setSafeTrackingIds(String mlAccountId, String acceptorAccountId);

    /**
     * Optionally set additional overridable arguments. This can be called before detection starts to augment
     * the dynamic arguments already predefined by the base configuration. Argument keys must start with the
     * preffix 'ziap_custom_', this key is case sensitive. Any key that does not start with the preffix will be ignored.
     *
     * @param key Argument key. Must start with 'ziap_custom_, keys not starting with this preffix will be dropped
     * @param value Argument value
     */
    @Deprecated
    public static native void setCustomTags(String key, String value);

    /**
     * Provide a licensing byte array obtained from Prinevia.  All threat detection features
     * are enabled if no license key is currently set.
     *
     * Calling SetConfiguration or setLicenseKey while the SDK is running will have no effect. These mehods must be called prior to startDetecting to take effect.
     *
     * @param licenseKey An array of bytes containing the ZDetection license key.
     * @return true if the license can be activated, false otherwise.
     */
    public static native boolean setLicenseKey(Context context, byte[] licenseKey);

    /**
     * Provide a licensing byte array obtained from Prinevia.  All threat detection features
     * are enabled if no license key is currently set.
     * Calling SetConfiguration or setLicenseKey while the SDK is running will have no effect. These mehods must be called prior to startDetecting to take effect.
     *
     * @deprecated Use {@link ZDetection#setLicenseKey(Context, byte[])} instead.
     *
     * @param licenseKey An array of bytes containing the ZDetection license key.
     * @param isPlayStoreVersion <b>True</b> if this is a Google Play app, a <b>false</b> value
     *                           will fail licensing.
     * @return <b>True</b> if the license can be activated, <b>false</b> otherwise.
     */
    @Deprecated
    public static native boolean setLicenseKey(byte[] licenseKey, boolean isPlayStoreVersion);

    /**
     * Replace the already active Prinevia license key.  This new license key will replace
     * any currently cached license key, and immediately update the running configuration.
     *
     * @param context A valid Context
     * @param newLicenseKey Byte array containing the ZDetection license key.
     * @return <b>True</b> if the license can be activated, <b>false</b> otherwise.
     * If <b>false</b>, the previous license key is kept (if any). Activated features may be
     * disabled or should still accept changes later.
     *
     * Presence of SitePatrol rules signals activated url resolution feature;
     * If url resolution is activated, {@link #scanUrl(String, boolean, UrlScanResultIF listener)}
     * will return a UrlResolution for the threat category.
     */
    public static native boolean changeLicenseKey(Context context, byte[] newLicenseKey);

    /**
     * Replace the already active Prinevia license key.  This new license key will replace
     * any currently cached license key, and immediately update the running configuration.
     *
     * @param context A valid Context
     * @param newLicenseKey Byte array containing the ZDetection license key.
     * @param isPlayStoreVersion <b>True</b> if this is a Google Play app, a <b>false</b> value
     *                           will fail licensing.
     * @return <b>True</b> if the license can be activated, <b>false</b> otherwise.
     * If <b>false</b>, the previous license key is kept (if any). Activated features may be
     * disabled or should still accept changes later.
     */
    public static native boolean changeLicenseKey(Context context, byte[] newLicenseKey, boolean isPlayStoreVersion);

    /**
     * Provide an mdm id string obtained from Prinevia.  This does a match between the mdm
     * id string and strings on the device, which activates ZDetection.
     *
     * Calling SetConfiguration or setLicenseKey while the SDK is running will have no effect. These mehods must be called prior to startDetecting to take effect.
     *
     * @param mdmId A string containing the mdm license key.
     */
    public static native void setMdmId(String mdmId);

    /**
     * Contact the Prinevia servers to check if this device is safe.
     * This takes a significant period to complete
     * @param context A valid context
     * @param resultsCallback Callback that accepts a boolean parameter indicating if device is safe
     */
    public static native void checkDeviceIntegrity(Context context, DeviceCheckCallback resultsCallback);

    /**
     * Register a callback to be called when the detection state has changed
     * @param callbackRef callback to be called with the changed state
     */
    public static native void addDetectionStateCallback(DetectionStateCallback callbackRef);

    /**
     * Removes the callback from the detection state method.
     * @param callbackRef callback to be removed from the registered callback list
     */
    public static native void removeDetectionStateCallback(DetectionStateCallback callbackRef);

    /**
     * Register a callback to be called when a permission is requested from the user from ZDetection.
     * @param callbackRef callback to be called with the permission name.
     */
    public static native void addPermissionRequiredCallback(PermissionRequiredCallback callbackRef);

    /**
     * Detect if SSL certificates for the client id are being tampered
     * @param context A valid context
     * @param resultListener callback to be called when the detection finishes
     */
    public static native void detectRogueSSLCert(Context context, ThreatCallback resultListener);

    /**
     * Detect if the current network has been tampered
     * @param context A valid context
     * @param resultListener callback to be called when the detection finishes
     */
    public static native void detectRogueNetwork(Context context, ThreatCallback resultListener);

    /**
     * Detect if the current device has been tampered
     * @param context A valid context
     * @param resultListener callback to be called when the detection finishes
     */
    public static native void detectDeviceCompromised(Context context, ThreatCallback resultListener);

    /**
     * Detect if the a malicious app is installed
     * @param context A valid context
     * @param resultListener callback to be called when the detection finishes
     */
    public static native void detectMaliciousApp(Context context, ThreatCallback resultListener);

    /**
     * Detect if ZDetection has detected a threat coming from any category
     * @param context A valid context
     * @param resultListener callback to be called when the detection finishes
     */
    public static native void detectAllThreats(Context context, ThreatCallback resultListener);

    /**
     * Detect if ZDetection has detected a threat coming from any critical category
     * @param context A valid context
     * @param resultListener callback to be called when the detection finishes
     */
    public static native void detectCriticalThreats(Context context, ThreatCallback resultListener);

    /**
     * Determine if the device is suspected of tampering with Android root detection services
     * Note: Emulators and older versions of android return true and the SDK's detection calculations may vary
     * @param context A valid context
     * @return true if detected otherwise false
     */
    public static native boolean isRootedOrJailbroken(Context context);

    /**
     * Determine if the application is being run via an emulator
     * Note: Emulators and older versions of android return true and the SDK's detection calculations may vary
     * @param context A valid context
     * @return true if emulated otherwise false
     */
    public static native boolean isEmulator(Context context);

    /**
     * Detect if the app is being Debugged in real time
     * @param context A valid context
     * @return true if detected otherwise false
     */
    public static native boolean isDebugged(Context context);

    /**
     * Determine if the verison of ZDetection being used
     * @return A string with the SDK versions
     */
    public static native String getSdkVersion();

    /**
     * Set an mdm id for ZDetectionService hosts
     * @param mlAccountId A valid id to be used
     */
    @Deprecated
    public static native void setDeviceId(String mlAccountId);

    /**
     * Determine if App has been tampered
     * @param context A valid Context
     * @return true if tampered otherwise false
     */
    public static native boolean isAppTampered(Context context);

    /**
     * Set background mode
     * @param context A valid context
     * @param value True or false value to indicate if it should run in the background
     */
    public static native void setBackgroundMode(Context context, boolean value);

    /**
     * Scans a URL and reports whether it to its listener.<br>
     * This method can be called from any thread.
     * @param urlToScan the full URL to scan.
     * @param triggerThreat when true, a present threat will be reported to the threat processor.
     * @param listener a listener class instance to call
     *                 {@link com.prinevia.zdetection.api.v1.siteinsight.UrlScanResultIF#scannedUrl(List, List)}
     *                 on the main thread.
     */
    public static native void scanUrl(String urlToScan, boolean triggerThreat, UrlScanResultIF listener);

    /**
     * Scans multiple URLs and reports to its listener.<br>
     * This method can be called from any thread.
     * @param urlsToScan a list of full URLs to scan.
     * @param triggerThreat when true, a present threat will be reported to the threat processor.
     * @param listener a listener class instance to call
     *                 {@link com.prinevia.zdetection.api.v1.siteinsight.UrlScanResultIF#scannedUrl(List, List)}
     *                 on the main thread.
     */
    public static native void scanUrls(List<String> urlsToScan, boolean triggerThreat, UrlScanResultIF listener);

    /**
     * Returns ZDetection run configuration
     * @param context A valid context
     * @return ZDetection info
     */
    public static native ZDetectionInfo getDetectionDetailedInfo (Context context);

    /**
     * Used to enable/disable the rule checks that will cause the SDK to raise a CRITICAL_ALERT state.
     * You should use this method to enable rule engine checks that will override the CRITICAL_ALERT states when there are no alerts.
     * By default Android sets the runLevel = DISABLED
     * @param enableLevel The amount of rules to enable, this will determine the behavior
     */
    public static native void setRuleRunLevel (RuleRunLevel enableLevel);

    /**
     * Returns the level of rule checks that ZDetection currently has enabled
     * @return desired run level
     */
    public static native RuleRunLevel getRuleRunLevel ();

    /**
     * Returns the configured ZDangerZoneManager instance or null if the Danger Zone configuration was not provided.
     * @return the ZDMInstance.
     */
    public static native DangerZoneController getDangerZoneController(Context context);

    /**
     * Set log level to be captured by the SDK.  By default no logs are captured.
     * @param level Log level required to determine if logs will be captured on memory and displayed in the logs screen
     */
    public static native void setLogLevel(Context context, ZLogLevel level);

    /**
     * Get logs captured by the SDK.  If setLogLevel level is NONE, then the SDK will not capture any logs and
     * this method will return an empty list.
     * @return List of SDK logs.
     */
    public static native List<ZLogEntry> getLogs(Context context);

    /**
     * @return the device current application risk information. May return null.
     */
    public static native AppRisks getAppRisks(Context context);

    /**
     * Run malware scanner and return installed malicious application
     * @param context Valid context
     * @return MaliciousAppInfo
     */
    public static native MaliciousAppInfo runDetailedQuickMalwareScan(Context context);

    /**
     * Run malware scanner and return installed malicious application
     * @param context Valid context
     * @return List of malicious application package names detected
     */
    public static native String[] runQuickMalwareScan(Context context);

    /**
     * Results from a scheduled Malware got a MalwareScanCallback object.
     * @param context Valid context
     * @param type    QUICK and FULL scan are supported.
     * @param cb      MalwareScanCallback implementation
     */
    public static native MalwareScanController startMalwareScan(final Context context,
                        final ScanType type,
                        final MalwareScanCallback cb);

    /***
     * Create a Tester class object
     * Use for internal testing and dev work.
     * @return ZDetectionTester object
     */
    public static native ZDetectionTester createZDetectionTester();
}
