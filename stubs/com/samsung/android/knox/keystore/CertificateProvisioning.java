// A stand-in for the Knox device platform (Samsung Knox SDK): only the members the app calls.
package com.samsung.android.knox.keystore;

import com.samsung.android.knox.log.AuditLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class CertificateProvisioning {
  /** The system CA files: Android's, then this machine's. */
  private static final String[] CA_DIRECTORIES = {"/system/etc/security/cacerts", "/etc/ssl/certs"};

  /**
   * The X.509 certificates of the system CA files, each once, all preloaded and enabled. This
   * machine has one key store, its CA files, so every keystore type gets them.
   */
  public List<CertificateInfo> getCertificatesFromKeystore(int keystore) {
    AuditLog.record("getCertificatesFromKeystore(" + keystore + ")");
    Set<Certificate> certificates = new LinkedHashSet<>();
    try {
      CertificateFactory factory = CertificateFactory.getInstance("X.509");
      for (String directory : CA_DIRECTORIES) {
        File[] files = new File(directory).listFiles(File::isFile);
        if (files == null) {
          continue;
        }
        Arrays.sort(files);
        for (File file : files) {
          try (InputStream in = new FileInputStream(file)) {
            certificates.addAll(factory.generateCertificates(in));
          } catch (IOException | CertificateException notACertificate) {
          }
        }
      }
    } catch (CertificateException e) {
      throw new IllegalStateException(e);
    }
    List<CertificateInfo> result = new ArrayList<>();
    for (Certificate certificate : certificates) {
      result.add(new CertificateInfo(certificate, true, true));
    }
    return result;
  }
}
