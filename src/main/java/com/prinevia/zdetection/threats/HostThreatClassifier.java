package com.prinevia.zdetection.threats;

import android.content.Context;

import z9.Loader;

public class HostThreatClassifier {
	public static String TAG;
	public Context context;
	/**
	 * Public field, so callers may read or replace it without getClassification().
	 */
	public HostThreatClassification hostThreatClassification;
	
	public boolean calculated;

	static {
		// Runs before $z9$COI() and any other method of this class, since the static block
		// completes first.
		Loader.l(-519164192);
		$z9$COI();
	}

	// Static initialisation is done in native code
	private static native void $z9$COI();

	// Native constructor state: built by the first call, applied to the instance by the second
	private static native Object[] $z9$Bf49f59a4(Context context);
	private static native void $z9$Ef49f59a4(Object target, Object state);

    public HostThreatClassifier(Context context){
		Object[] state = $z9$Bf49f59a4(context);
		$z9$Ef49f59a4(this, state);
	}
	
	private native void calculateNonCollectThreats();

	/**
	 * After collect has ran, call this method to update the classifier with the information
	 */
	public native void calculate();

	/**
	 * After calculate has ran, if you need to know the state of the ThreatClassification use this method
	 * @return ThreatClassification object that contains the state of host threats
	 */
	public native HostThreatClassification getClassification();
	
	/**
	 * Checks a detection rule on the device.
	 * @param ruleName rule name. 
	 * @return true of rule has been hit.
	 */
	public native boolean checkDDRule(String ruleName);

	/**
	 * Varargs: a single Object[] argument is taken as the whole args array, not as one element.
	 */
	public static native void info(String format, Object... args);

}
