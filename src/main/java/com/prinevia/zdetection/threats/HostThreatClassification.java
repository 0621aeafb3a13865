package com.prinevia.zdetection.threats;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.db.model.Threat;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import z9.Loader;

/**
 * Holds host threat state as public flags and threat collections. Each flag has a public field and
 * a native getter, and most also have a native setter.
 */
public class HostThreatClassification {

	/**
	 * Threat here is the db.model type, while NetworkThreatClassification holds api.v1 Threat
	 * objects.
	 */
	public List<Threat> allThreats;
	/**
	 * Keyed by ThreatType, so it holds at most one active threat per type; a later put with the
	 * same type replaces the earlier one.
	 */
	public Map<ThreatType, Threat> activeThreats;
	public boolean isRooted;
	public boolean isCompromised;
	public boolean isAdbEnabled;
	/**
	 * No setter exists for this flag or hasActiveElevatedThreat; outside native code they change
	 * only when these public fields are written.
	 */
	public boolean hasActiveCriticalThreat;
	public boolean hasActiveElevatedThreat;
	public boolean isDeveloperMode;
	
	// BlueBorne
	public boolean isBlueBorneVulnerable;
	
	//StageFright
	public static Boolean isStageFrightVulnerable;
	
	/**
	 * The field is isVerifiedAppsEnabled, while the accessors are isVerifyAppsEnabled() and
	 * setVerifyAppsEnabled().
	 */
	public boolean isVerifiedAppsEnabled;
	/**
	 * The field name differs from its accessors, supportsThirdPartyApps() and
	 * setSupportsThirdPartyApps().
	 */
	public boolean thirdPartyApps;
	public boolean isPasscodeEnabled;
	public boolean isEncryptedEnabled;
	public boolean isOSVulnerable;
	public boolean isOSNonupgradableAndVulnerable;

	static {
		// This is the only line of the static block, so this class has no native static
		// initialisation, unlike the classifiers.
		Loader.l(-648056310);
	}

	// Native constructor state: built by the first call, applied to the instance by the second
	private static native Object[] $z9$Becc398fd();
	private static native void $z9$Eecc398fd(Object target, Object state);
	
    public HostThreatClassification(){
    	Object[] state = $z9$Becc398fd();
    	$z9$Eecc398fd(this, state);
    }

	/**
	 * Returns the <code>Threats</code> found.
	 * @return <code>List<Threat></code>
	 */
	public native List<Threat> getThreats();

	/**
	 * Returns Collection of <code>Threats</code> found in active state.
	 * @return <code>Collection<Threat></code>
	 */
	public native Collection<Threat> getActiveThreats();
	
	/**
	 * Returns List of <code>Threats</code> found in active state with a particular severity.
	 * @return <code>List<Threat></code>
	 */
	public native List<Threat> getActiveThreats(ThreatSeverity severity);
	
	/**
	 * Add threat to HostThreatClassification object 
	 */
	native public void addThreat(Threat threat, boolean drasticOverride);
	

	/**
	 * Give away method to check current threat state  
	 * @return true if a critical severity threat was found in the last scan
	 */
	public native boolean hasActiveCriticalThreat();

    /**
     * Give away method to check current threat state  
     * @return true if an elevated severity threat was found in the last scan
     */
	public native boolean hasActiveElevatedThreat();

	/**
	 * Returns <code>true<code/> if device had been rooted
	 * @return true if device is rooted
	 */
	public native boolean isRooted();
	
	public native boolean isCompromised();
	
	/**
	 * Returns <code>true<code/> if ADB was enabled. 
	 * @return true if device has ADB enabled
	 */
	public native boolean isAdbEnabled();
	
	/**
	 * Returns <code>true<code/> if '3rd party apps' are supported. 
	 * @return true if device has '3rd party apps' enabled
	 */
	public native boolean supportsThirdPartyApps();
	
	/**
	 * Returns <code>true<code/> if developer mode is enabled. 
	 * @return true if device has developer mode enabled
	 */
	public native boolean isDeveloperMode();

	/**
	 * Returns <code>true<code/> if device is vulnerable to blue borne attack. 
	 * @return true if device has is vulnerable to blue borne attack.
	 */
	public native boolean isBlueBorneVulnerable();
	
	/**
	 * Returns <code>true<code/> if verify apps is enabled. 
	 * @return <code>true<code/> if verify apps is enabled. 
	 */
	public native boolean isVerifyAppsEnabled();
	
	/**
	 * Returns <code>true<code/> if passcode was enabled. 
	 * @return true if device has passcode enabled
	 */
	public native boolean isPasscodeEnabled();

	/**
	 * Returns <code>true<code/> if encrypted was enabled. 
	 * @return true if device is encrypted
	 */
	public native boolean isEncryptedEnabled();

	/**
	 * Returns <code>true<code/> if OS version is vulnerable. 
	 * @return true if device OS is vulnerable
	 */
	public native boolean isOSVulnerable();
	
	/**
	 * Returns <code>true<code/> if OS version is not upgradeable and vulnerable. 
	 * @return true if device OS is not upgradeable.
	 */
	public native boolean isOSNonupgradableAndVulnerable();
	
	/**
	 * Returns <code>true<code/> if the device is vulnerable to stage fright attacks.
	 * @return true if device is Vulnerable
	 */
	@Deprecated
	public native boolean isStageFrightVulnerable();
	
	/**
	 * Overloads rather than overrides Object.equals, so hash-based collections and List.contains
	 * still compare by identity.
	 */
	public native boolean equals(HostThreatClassification classification);
	
	/**
	 * Set true to compromised device.
	 * @param true if the device is compromised
	 */
	public native void setCompromised(boolean isCompromised);

	/**
	 * Set true to rooted device.
	 * @param true if the device is rooted.
	 */
	public native void setRooted(boolean isRooted);
	
	/**
	 * Set true to enable ADB on device.
	 * @param true if the device has ADB enabled.
	 */
	public native void setAdbEnabled(boolean isAdbEnabled);

	/**
	 * Set true to enable developer mode on device.
	 * @param true if the device has developer mode enabled
	 */
	public native void setDeveloperMode(boolean isDeveloperModeEnabled);
	
	/**
	 * Set true to if device is susceptible to blue borne attacks.
	 * @param true if the device is suspectible.
	 */
	public native void setBlueBorneVulnerable(boolean isBlueBorneVulnerable);
	
	/**
	 * Set true to enable verify apps. 
	 * @param true if the device has verify apps enabled.
	 */
	public native void setVerifyAppsEnabled(boolean isVerifyAppsEnabled);
	
	/**
	 * Set true to enable 3rd party apps. 
	 * @param true if the device has 3rd party apps enabled.
	 */
	public native void setSupportsThirdPartyApps(boolean thirdPartyApps);

	/**
	 * Set true to if passcode is enabled.
	 * @param true if the device has a passcode enabled.
	 */
	public native void setPasscodeEnabled(boolean isPasscodeEnabled);

	/**
	 * Set true to if encrypted is enabled.
	 * @param true if the device has an encryption enabled.
	 */
	public native void setEncryptedEnabled(boolean isEncryptedEnabled);
	
	/**
	 * Set true to if OS is vulnerable.
	 * @param true if the devices OS is vulnerable.
	 */
	public native void setOSVulnerable(boolean isOSVulnerable);

	/**
	 * Set true to if OS is non upgradeable and vulnerable.
	 * @param true if the devices OS is non upgradeable and vulnerable to exploits.
	 */
	public native void setOSNonupgradableAndVulnerable(boolean isOSNonupgradableAndVulnerable);


}
