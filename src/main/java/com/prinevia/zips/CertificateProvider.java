package com.prinevia.zips;

import com.deutschetelekom.zips.R;

/**
 * The certificates the app supports, kept as a resource (empty unless a build sets them).
 */
public class CertificateProvider {
    private static final CertificateProvider instance = new CertificateProvider();

    public static CertificateProvider getInstance() {
        return instance;
    }

    public String getSupportedCertificates() {
        return ZipsApp.getInstance().getString(R.string.supported_certificates);
    }
}
