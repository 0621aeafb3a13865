package com.prinevia.zdetection.api.v1;

import android.content.Context;

import com.prinevia.zdetection.threats.AppThreatClassifier;
import com.prinevia.zdetection.threats.HostThreatClassifier;
import com.prinevia.zdetection.threats.NetworkThreatClassifier;

import java.io.File;
import java.util.List;

import z9.Loader;

/**
 * Exposes device, network and app threat queries for one Context.
 */
public class ZThreatDisposition {

    /**
     * Public and not final. The constructor does not assign these fields in Java, so any value
     * they hold comes from the native steps or from a caller.
     */
    public Context context;
    public HostThreatClassifier hostThreatClassifier;
    public NetworkThreatClassifier networkThreatClassifier;
    public AppThreatClassifier appThreatClassifier;

    static {
        // Loads the native code behind every query method in this class.
        Loader.l(-1692178088);
    }

    private static native Object[] $z9$B803a6fb3(Context context);

    private static native void $z9$E803a6fb3(Object target, Object state);

    /**
     * The Context is passed only to the native first step and is not stored by Java code here.
     */
    public ZThreatDisposition(Context context) {
        Object[] state = $z9$B803a6fb3(context);
        $z9$E803a6fb3(this, state);
    }

    /** Returns true if device is rooted */
    public native boolean isRooted();

    /** Returns true if device is compromised */
    public native boolean isCompromised();

    /** Returns true if the target applications are Bluborne vulnerable **/
    public native boolean isBlueBorneVulnerable();

    /** Returns true if the target applications are Stagefright vulnerable
     * @Deprecated Use {@link #isBlueBorneVulnerable()} instead
     *
     * @deprecated OS Vulnerability flag is no longer usable.  This field will be excluded in detections
     **/
    @Deprecated
    public native boolean isOsVulnerable();

    /** Returns true if the target applications are StageFright vulnerable **/
    public native boolean isStageFrightVulnerable();

    /** Returns true if a malware is detected **/
    public native boolean hasMalwareThreat();

    /** Returns list of active threats known to devices **/
    public native List<Threat> getActiveThreats();

    /**
     * Checks if the list of currently active threats (known to this device), contains the
     * provided threat type.
     * @param threatType Internal ZDeemtion representation of the threat being searched for
     * @return true if the threat type is present in any of the currently active threats
     */
    public native boolean isThreatActive(ThreatType threatType);

    /**
     * Checks if the list of currently active threats (known to this device), contains the
     * provided threat type.
     * @param threatType String representation of the ZAlert threat for which to search
     * @return true if the threat type is present in any of the currently active threats
     */
    public native boolean isThreatActive(String threatType);

    /** Checks for threats on device and refreshes the lastScanTime variable **/
    public native void calculateAll();

    /** Returns a list of sideloaded application names found in the device **/
    public native List<String> getSideloadedApps();

    /** Returns a list of malicious application found on the device **/
    public native List<String> getInstalledMalware();

    /** Returns a list of malicious application found on the device Downloads folder **/
    public native List<File> getDownloadedMalware();

    /** Returns the date of the last scan **/
    public native long getLastScanTimestamp();
}
