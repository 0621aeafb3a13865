package com.prinevia.zdetection.threats;

import android.content.Context;

import z9.Loader;

public class NetworkThreatClassifier {
	public static String TAG;
	public Context context;
	public boolean calculated;
	/**
	 * Public field, so callers may read or replace it without getClassification().
	 */
	public NetworkThreatClassification networkThreatClassification;

	static {
		// Runs before $z9$COI() and any other method of this class, since the static block
		// completes first.
		Loader.l(591382887);
		$z9$COI();
	}

	// Static initialisation is done in native code
	private static native void $z9$COI();

	// Native constructor state: built by the first call, applied to the instance by the second
	private static native Object[] $z9$B1f4dfea4(Context context);
	private static native void $z9$E1f4dfea4(Object target, Object state);
	
    public NetworkThreatClassifier(Context context){
		Object[] state = $z9$B1f4dfea4(context);
		$z9$E1f4dfea4(this, state);
	}
	
	/**
	 * After collect has ran, call this method to update the classifier with the information
	 */
	public native void calculate();

	/**
	 * After calculate has ran, if you need to know the state of the ThreatClassification use this method
	 * @return ThreatClassification object that contains the state of network threats
	 */
	public native NetworkThreatClassification getClassification();

	/**
	 * Varargs: passing one Object[] makes it the args array itself.
	 */
	public static native void info(String format, Object... args);

}
