/*
 * A caller reads chainReference after the handshake fails in order to get the chain. Only
 * checkServerTrusted writes the reference, and each call replaces what an earlier handshake stored
 * there.
 */
package com.prinevia;

import android.util.Base64;

import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;

/**
 * Records the certificate chain that a server presents, as base64 DER strings, server certificate
 * first. It trusts no chain: the handshake ends once the chain is recorded.
 */
public class SslTrustManager implements X509TrustManager {
    public final DeviceSecurityHost host;
    public final AtomicReference<JSONArray> chainReference;

    public SslTrustManager(DeviceSecurityHost host, AtomicReference<JSONArray> chainReference) {
        this.host = host;
        this.chainReference = chainReference;
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        JSONArray certificates = new JSONArray();
        for (X509Certificate certificate : chain) {
            // getEncoded yields DER bytes. If encoding fails it throws
            // CertificateEncodingException, a CertificateException, and nothing is stored.
            certificates.put(Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP));
        }
        chainReference.set(certificates);
        // The chain is set before the throw, so the caller can still read it even though the
        // handshake aborts.
        throw new CertificateException("Certificate chain recorded");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        throw new CertificateException("Client certificates are not checked");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Empty array: no issuer is offered as accepted.
        return new X509Certificate[0];
    }
}
