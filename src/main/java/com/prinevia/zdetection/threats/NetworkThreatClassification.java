package com.prinevia.zdetection.threats;

import com.prinevia.zdetection.api.v1.Threat;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import z9.Loader;

public class NetworkThreatClassification {
	/**
	 * Holds api.v1 Threat objects, unlike the host and app classifications, which use the db.model
	 * type.
	 */
	public List<Threat> allThreats;
	/**
	 * Keyed by ThreatType, so it holds at most one active threat per type, and a later put
	 * replaces the earlier one.
	 */
	public Map<ThreatType, Threat> activeThreats;
	public boolean hasActiveCriticalThreat;
	public boolean hasActiveElevatedThreat;

	static {
		Loader.l(2050762220);
	}

	// Native constructor state: built by the first call, applied to the instance by the second
	private static native Object[] $z9$B2597bdfd();
	private static native void $z9$E2597bdfd(Object target, Object state);

    public NetworkThreatClassification(){
    	Object[] state = $z9$B2597bdfd();
    	$z9$E2597bdfd(this, state);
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
	 * Add threat to NetworkThreatClassification object 
	 */
	public native void addThreat(Threat threat, boolean drasticOverride);

	public native boolean hasActiveCriticalThreat();

    public native boolean hasActiveElevatedThreat();

	/**
	 * An overload of equals, not an override, so collections still use identity equality.
	 */
	public native boolean equals(NetworkThreatClassification classification);

}
