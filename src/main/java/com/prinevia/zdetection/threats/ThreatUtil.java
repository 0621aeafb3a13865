package com.prinevia.zdetection.threats;

import android.content.Context;
import android.database.Cursor;

import com.prinevia.zcloud.common.Zcloud;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.db.model.Threat;

import java.util.List;

import z9.Loader;

/**
 * <h2>Utility class which provides helpful methods for getting or deleting threat information.</h2>
 */
public class ThreatUtil {
	/**
	 * Not assigned in Java; it stays null unless the native static initialisation sets it.
	 */
	public static String TAG;

	static {
		// Runs before $z9$COI() and every other method of this class, because the static block
		// completes before the class is first used.
		Loader.l(-425161428);
		$z9$COI();
	}

	// Static initialisation is done in native code
	private static native void $z9$COI();

	// Accessors used by the inner classes
	public static native List access$000(ThreatType threatType);

	/**
	 * Takes a plain Object[] rather than varargs, so callers must build the array themselves,
	 * unlike info.
	 */
	public static native void access$100(String format, Object[] args);

	/**
	 * Takes the same db.model Threat as printThreat.
	 */
	public static native void access$200(Threat mythreat);

	/**
	 * Takes the db.model Threat; deleteThreat below is the one method here that takes the api.v1
	 * Threat.
	 */
	public static native void printThreat(Threat mythreat);

	public static native void trimMitigatedThreats(final Context context, final ThreatType type, final int maxRecords);


	/**
	 * Get an <code>Threat</code> from the database based on the passed in <code>Cursor</code>.
	 * @param Cursor
	 * @return Threat
	 */
	public static native Threat getCurrentThreat(Cursor cursor);

	/**
	 * Takes a Context like the delete methods and the single-threat lookups, while list lookups
	 * such as getAllThreats take none.
	 */
	public static native void mitigateAllThreats(final Context context);

	/**
	 * Deletes a Threat based on the threat passed in.
	 * @param Threat Threat to be deleted
	 */
	public static native void deleteThreat(final Context context, final com.prinevia.zdetection.api.v1.Threat threat);

	/**
	 * Deletes <code>Threat</code> information of all kinds.
	 */
	public static native void deleteAllThreats(final Context context);

	/**
	 * Gets the last Threat from the database which matches the passed in threat type.
	 * @param <code>ThreatType</code> threatType the threat type to match.
	 * @return <code>Threat</code>
	 */	
	public static native Threat getLastThreat(final Context context, final ThreatType threatType);

	/**
	 * Gets all <code>Threat</code> from the database based on the passed ThreatType.
	 * @param <code>ThreatType</code> threatType to match
	 * @return <code>List<Threat></code>
	 */
	public static native List<Threat> getAllThreats(ThreatType threatType);
	
	/**
	 * Gets an active app threat based on the package name.
	 * @param <code>String</code> packageName to match
	 * @param <code>ThreatType</code> threatType threat type to match 
	 * @return <code>Threat</code>
	 */	
	public static native Threat getActiveAppThreat(String packageName, ThreatType threatType);

	/**
	 * Gets the latest app threat based on the package name and file path.
	 * @param <code>String</code> packageName to match
	 * @param <code>String</code> filePath of the application 
	 * @param <code>ThreatType</code> threatType threat type to match 
	 * @return <code>Threat</code>
	 */	
	public static native Threat getLatestAppThreat(String packageName, String filePath, final ThreatType threatType);
	
    /**
     * Returns <code>true</code> if the threat is indicated as an installed malware.
     * @param <code>Threat</code> threat to check
     * @return true if the threat contains installed malware 
     */   
	public static native boolean isInstalledMalware(Threat mythreat);
	
    /**
     * Returns true if the threat is indicated as a downloaded malware.
     * @param <code>Threat</code> threat to check
     * @return  true if the threat contains downloaded malware
     */
	public static native boolean isDownloadedMalware(Threat mythreat);
	
	/**
	 * Gets the list of currently active <code>Threat</code> which meet the passed in <code>ThreatType</code>.
	 * @param <code>ThreatType</code> threatType threat type to match
	 * @return <code>List<Threat></code>
	 */
	public static native List<Threat> getActiveThreats(ThreatType type);

	/**
	 * Gets the list of currently active <code>Threat</code> which meet the passed in ThreatType list.
	 * @param <code>List<ThreatType></code> threatTypes ThreatType to match
	 * @return <code>List<Threat></code>
	 */
	public static native List<Threat> getActiveThreats(List<ThreatType> types);
	
	/**
	 * Get list of <code>Threats</code> that are an application of some sort.
	 * @return a <code>List</code> of app <code>Threats</code>.
	 */	
	public static native List<Threat> getAllAppThreats();
	
	/**
	 * Finds all <code>Threats</code> that are network related threats.
	 * @return a <code>List</code> of <code>Threats</code> that are network related.  
	 */
	public static native List<Threat> getAllNetworkThreats();

	/**
	 * Gets all currently active <code>Threat</code>.
	 * @return <code>List<Threat></code>
	 */
	public static native List<Threat> getAllActiveThreats();

	/**
	 * Gets all <code>Threats</code> from the database.
	 * @return List of all threats
	 */
	public static native List<Threat> getAllThreats();

	/**
	 * Gets all inactive <code>Threats</code> of a certain Threat Type.
	 * @return List of all inactive threats
	 */
	public static native List<Threat> getAllMitigatedThreats(ThreatType type);
	
	/**
	 * Gets all inactive <code>Threats</code>
	 * @return List of all inactive threats
	 */
	public static native List<Threat> getAllMitigatedThreats();

	/**
	 * Get a <code>Threat</code> from the database based on its ID.
	 * @param String threat ID
	 * @return Threat
	 */
	public static native Threat getThreat(final Context context, final String id);

	/**
	 * Gets all <code>Threats</code> from the passed in cursor.
	 * @param Cursor cursor used to read the threats
	 * @return List of threats
	 */
	public static native List<Threat> getAllThreats(Cursor cursor);

	/**
	 * Print all passed Threats
	 * @param threats <code>List<Threat></code> to be printed
	 */
	public static native void printThreatsInstalled(List<Threat> threats);
	
	/**
	 * Print all active installed threats on the device.
	 */
	public static native void printThreatsInstalled();

	/**
	 * Returns the Zcloud.severity type, not the ThreatSeverity enum used by the classification
	 * classes.
	 */
	public static native Zcloud.severity getDevicePosture();

	/**
	 * Varargs: one Object[] argument becomes the args array itself, whereas access$100 takes the
	 * array explicitly.
	 */
	public static native void info(String format, Object... args);
	
}
