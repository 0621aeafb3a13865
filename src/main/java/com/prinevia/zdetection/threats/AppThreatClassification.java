package com.prinevia.zdetection.threats;

import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.db.model.Threat;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import z9.Loader;

public class AppThreatClassification {
	/**
	 * Not assigned in Java; it stays null unless the native static initialisation sets it.
	 */
	public static String TAG;

	/**
	 * Keyed by String, so a second threat with the same key replaces the first instead of adding
	 * an entry.
	 */
	public Map<String, Threat> malwareList;
	public List<Threat> downloadedMalware;
	/**
	 * Holds Threat objects, while getInstalledMalware() of the same name returns package names as
	 * String.
	 */
	public List<Threat> installedMalware;
	public List<Threat> installedOoc;
	public List<Threat> installedSideloaded;

	static {
		// Runs before $z9$COI() and before any method of this class, because the static block
		// completes before the class is first used.
		Loader.l(-1589454762);
		$z9$COI();
	}

	// Static initialisation is done in native code
	private static native void $z9$COI();

	// Native constructor state: built by the first call, applied to the instance by the second
	private static native Object[] $z9$B11916370();
	private static native void $z9$E11916370(Object target, Object state);

	public AppThreatClassification(){
		Object[] state = $z9$B11916370();
		$z9$E11916370(this, state);
	}

	/*
	 * Add threat to AppThreatClassification object 
	 */
	public native void addThreat(Threat threat);

	private native boolean isMalwareDownloaded(Threat threat);

	private native boolean isMalwareInstalled(Threat threat);

	private native boolean isOocApp(Threat threat);

	private native boolean isAppSideloaded(Threat threat);

	private native List<Threat> getActiveDownloadedMalware();

	private native List<Threat> getActiveInstalledMalware();

	private native List<Threat> getActiveInstalledOoc();

	private native List<Threat> getActiveInstalledSideLoaded();

	/**
	 * Returns Collection of <code>Threats</code> found.
	 * @return <code>Collection<Threat></code>
	 */	
	public native Collection<Threat> getThreats();

	/**
	 * Returns Collection of <code>Threats</code> found in active state.
	 * @return <code>Collection<Threat></code>
	 */ 
	public native Collection<Threat> getActiveThreats();

	/**
	 * Returns a <code>List<Threat></code> of active threats with the supplied severity.
	 * @param severity The severity of threat
	 * @return <code>List<Threat></code> of active threats.
	 */	
	public native List<Threat> getActiveThreats(ThreatSeverity severity);

	/**
	 * Returns a <code>List</code> of installed malware package names.
	 * @return <code>List</code> of the installed malware package name.
	 */
	public native List<String> getInstalledMalware();

	/**
	 * Returns a <code>List</code> of installed sideloaded package names.
	 * @return <code>List</code> of the installed sideloaded package name.
	 */
	public native List<String> getInstalledSideLoaded();

	/**
	 * Returns a <code>List</code> of downloaded malware files.
	 * @return <code>List</code> of the downloaded malware files.
	 */	
	public native List<File> getDownloadedMalware();

	public native boolean hasActiveCriticalThreat();

	/**
	 * @param severity severity of threat
	 * @return true if an active threat of the given severity is present
	 */	
	public native boolean hasActiveThreat(ThreatSeverity severity);

	private native List<Threat> getThreatsBySeverity(List<Threat> threats, ThreatSeverity severity);

	/**
	 * Overloads rather than overrides Object.equals, so HashMap, HashSet and List.contains still
	 * compare by identity, and hashCode is not overridden either.
	 */
	public native boolean equals(AppThreatClassification classification);

	public static native void info(String format, Object... args);

}
