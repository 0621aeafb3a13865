/*
 * Turns a certificate given as PEM text or Base64 DER into a JSON object of its subject's
 * attribute names and values. Input containing "BEGIN CERTIFICATE" is parsed as text; anything
 * else is Base64-decoded first. Parsing is tried with the default X509 factory and then with the
 * "BC" provider. Any failure along the way returns {"CN":"unknown"} instead of throwing.
 */
package com.prinevia;

import android.util.Base64;

import com.prinevia.zlog.ZLog;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CertificateSubjectCommand implements ZddFunction {
    public final DeviceSecurityHost host;

    public CertificateSubjectCommand(DeviceSecurityHost host) {
        this.host = host;
    }

    @Override
    public Object invoke(JSONArray arguments) throws JSONException {
        String certBase64 = host.getStringArgument(arguments, 0);
        JSONObject subject;
        try {
            byte[] bytes;
            ByteArrayInputStream inputStream;
            if (certBase64.contains("BEGIN CERTIFICATE")) {
                bytes = certBase64.getBytes();
                inputStream = new ByteArrayInputStream(bytes);
            } else {
                bytes = Base64.decode(certBase64, Base64.DEFAULT);
                inputStream = new ByteArrayInputStream(bytes);
            }
            Collection<? extends java.security.cert.Certificate> collection;
            CertificateFactory certFactory;
            java.security.cert.Certificate[] cerArray;
            try {
                certFactory = CertificateFactory.getInstance("X509");
                collection = certFactory.generateCertificates(inputStream);
                cerArray = collection.toArray(new java.security.cert.Certificate[]{});
            } catch (Exception e) {
                certFactory = CertificateFactory.getInstance("X509", "BC");
                collection = certFactory.generateCertificates(inputStream);
                cerArray = collection.toArray(new java.security.cert.Certificate[]{});
            }
            // Only the first certificate is used when the input holds several. Input with no
            // certificates makes this index fail, which also ends in the fallback.
            X509Certificate x509Cert = (X509Certificate) cerArray[0];
            // getName() gives the RFC 2253 form, e.g. "CN=host,O=Org,C=US", which the loop below
            // turns into {"CN":"host","O":"Org","C":"US"}.
            String subjectDN = x509Cert.getSubjectX500Principal().getName();

            subject = new JSONObject();
            // RFC 2253: a comma escaped with a backslash belongs to the value.
            String[] subjectDNList = subjectDN.split("(?<!\\\\),");
            for (String element : subjectDNList) {
                if (element.length() == 2) {
                    continue;
                }
                String[] entry = element.split("=");
                // A repeated attribute name overwrites the earlier value. An element without "="
                // makes entry[1] fail, which leads to the fallback result.
                subject.put(entry[0], entry[1]);
            }
        } catch (Exception e0) {
            ZLog.i("Error in certificateToSubject");
            subject = new JSONObject();
            subject.put("CN", "unknown");
        }
        return subject;
    }
}
