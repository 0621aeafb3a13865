/*
 * Holds a threat for a VPN service callback whose run body is native; the detection handler
 * argument is accepted but not stored.
 */
package com.prinevia;

import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.service.ZVpnService;

import z9.Loader;

public class ThreatVpnRunnable implements ZVpnService.VpnRunnable
{
  public final Threat threat;

  static {
    Loader.l(-1357644888);
  }

  public ThreatVpnRunnable(ThreatVpnHandler detection, Threat threat) {
    this.threat = threat;
  }

  @Override
  public native void run(ZVpnService service);
}
