package com.prinevia.zdetection.threats;

import android.content.Context;

import z9.Loader;

public class AppThreatClassifier {
	public static String TAG;
	public Context context;
	/**
	 * Public field, so callers may read or replace it without getClassification().
	 */
	public AppThreatClassification appThreatClassification;
	
	public boolean calculated;

	static {
		// Runs before $z9$COI() and any other method of this class, since the static block
		// completes first.
		Loader.l(-660432149);
		$z9$COI();
	}

	// Static initialisation is done in native code
	private static native void $z9$COI();

	// Native constructor state: built by the first call, applied to the instance by the second
	private static native Object[] $z9$Bbc025597(Context context);
	private static native void $z9$Ebc025597(Object target, Object state);

    public AppThreatClassifier(Context context){
		Object[] state = $z9$Bbc025597(context);
		$z9$Ebc025597(this, state);
	}

	/**
	 * getClassification() is documented for use only after this has run.
	 */
	public native void calculate();

	/**
	 * After calculate has ran, if you need to know the state of the AppThreatClassification use this method
	 * @return AppThreatClassification object that contains the state of app threats
	 */
	public native AppThreatClassification getClassification();

	public static native void info(String format, Object... args);

}
