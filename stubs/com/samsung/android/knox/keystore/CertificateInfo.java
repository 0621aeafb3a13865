// A stand-in for the Knox device platform (Samsung Knox SDK): only the members the app calls.
package com.samsung.android.knox.keystore;

import java.security.cert.Certificate;

/**
 * A certificate of the device's key store, with whether it came with the system and is enabled.
 */
public class CertificateInfo {
  private final Certificate certificate;
  private final boolean systemPreloaded;
  private final boolean enabled;

  public CertificateInfo(Certificate certificate, boolean systemPreloaded, boolean enabled) {
    this.certificate = certificate;
    this.systemPreloaded = systemPreloaded;
    this.enabled = enabled;
  }

  public Certificate getCertificate() {
    return certificate;
  }

  public boolean getSystemPreloaded() {
    return systemPreloaded;
  }

  public boolean getEnabled() {
    return enabled;
  }
}
