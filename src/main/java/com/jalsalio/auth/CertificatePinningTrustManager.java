package com.jalsalio.auth;

import android.text.TextUtils;
import android.util.Log;

import com.jalsalio.application.PodioApplication;
import com.jalsalio.tracking.CrashReporter;
import com.jalsalio.tracking.SslPinTracker;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.X509TrustManager;

import app.config.AppConfig;

/**
 * Trust manager that accepts a server chain only if one of its certificates carries the same
 * public key as one of the certificates bundled as raw resources. Client chains are never checked.
 */
public class CertificatePinningTrustManager implements X509TrustManager {

    private final static String LOG_TAG = "PinningTrustManager";

    /**
     * Checks that the certificate is present and within its validity period.
     * X509Certificate.checkValidity() throws exceptions if invalid.
     */
    private void checkValid(X509Certificate x509Cert) throws CertificateException {
        if (x509Cert != null) {
            x509Cert.checkValidity();
        } else {
            throw new CertificateException("NULL Server cert");
        }
    }

    /**
     *  Check if either the server's certificate or one of the certificates in the
     *  chain for the server matches a certificate in our local store
     *
     * @param incomingCerts    Array of certificates of the chain sent by the server for the verification
     * @param pinnedCerts      Array of locally pinned certificates
     * @return True if the public key of one of the incoming certificates matches a pinned one
     *         and each certificate before it in the chain is signed by the next one.
     *
     * @throws java.security.cert.CertificateException if a server certificate is null or not valid.
     * @throws IllegalArgumentException if either certificate array is null or empty.
     *
     */
    private boolean hasMatchingPin(X509Certificate[] incomingCerts, X509Certificate[] pinnedCerts)
            throws CertificateException {

        if (incomingCerts == null || incomingCerts.length == 0) {
            throw new IllegalArgumentException("Server Cert chain empty");
        }
        if (pinnedCerts == null || pinnedCerts.length ==0) {
            throw new IllegalArgumentException("Local Pinned Cert chain empty");
        }

        // Each incoming certificate is checked for validity before it is compared, so an expired
        // or not-yet-valid certificate earlier in the chain throws even if a later one would have
        // matched.
        for (int i = 0; i < incomingCerts.length; i++) {
            X509Certificate incomingCert = incomingCerts[i];
            checkValid(incomingCert);
            for (X509Certificate pinnedCert : pinnedCerts) {
                // Only the first signed match is needed; the rest of the chain is neither compared
                // nor validity-checked once a pin matches.
                if(publicKeysMatch(incomingCert, pinnedCert) && isSignedChain(incomingCerts, i)) {
                    logMatch(incomingCert);
                    return true;
                }
            }

        }
        return false;
    }

    private boolean isSignedChain(X509Certificate[] certs, int end) {
        try {
            for (int j = 0; j < end; j++) {
                certs[j].verify(certs[j + 1].getPublicKey());
            }
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    private void logMatch(X509Certificate serverCert) {
        // Logging must never break the handshake, so any failure while reading the serial number
        // is swallowed here.
        try {
            String serialNumber = serverCert.getSerialNumber().toString(16);
            Log.i(LOG_TAG, "Matched: " + serialNumber);
        }
        catch(Throwable exception) {
            Log.e(LOG_TAG, exception.getLocalizedMessage(), exception);
        }
    }

    /**
     * Compares the public keys of two certificates.
     *
     * @param incomingCert certificate sent by the server
     * @param targetCert   pinned certificate
     * @return True if both certificates carry the same public key.
     * @throws CertificateException if either certificate is null
     */
    private boolean publicKeysMatch(X509Certificate incomingCert, X509Certificate targetCert)
            throws CertificateException {
        if (incomingCert == null || targetCert == null)
            throw new CertificateException("NULL source or target certificate");

        PublicKey sourceKey, pinnedKey;
        sourceKey = incomingCert.getPublicKey();
        pinnedKey = targetCert.getPublicKey();

        // Comparison is on the public key alone, so a reissued certificate with the same key still
        // matches its pin.
        return sourceKey.equals(pinnedKey);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {

        // A null or empty auth type is rejected with IllegalArgumentException rather than
        // CertificateException.
        if (authType == null || TextUtils.isEmpty(authType)) {
            throw new IllegalArgumentException();
        }
        // The pinned certificates are loaded from resources again on every server check.
        if (!hasMatchingPin(chain, getAcceptedIssuers())) {
            // None of the public keys matched, the chain did not match our pinned chain.
            CertificateException certificateException = new CertificateException(
                    "All our public keys didn't match the incoming public key");
            // The failure is reported before it is thrown, so every rejected chain reaches the
            // crash reporter.
            CrashReporter.logException("All our our public keys did not match the incoming public key", certificateException);
            throw certificateException;
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        X509Certificate[] acceptedIssuers;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            List<Integer> supportedCerts = AppConfig.getSupportedCerts();
            // The array is sized to the configured resource ids, one certificate per id, in the
            // same order.
            acceptedIssuers = new X509Certificate[supportedCerts.size()];
            int i = 0;

            for (Integer supportedCert : supportedCerts) {
                // The resource stream is not closed here.
                InputStream caInput = PodioApplication.getAppContext().getResources().openRawResource(supportedCert);
                X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(caInput);
                acceptedIssuers[i++] = cert;
            }
        } catch (CertificateException e) {
            SslPinTracker.trackErrorWithExtra(e, "It was not possible to generate or load the local certificate for SSL pinning! We will not accept any certificates.");
            // If any resource fails to parse, the whole set becomes empty; hasMatchingPin then
            // throws IllegalArgumentException, so every server chain is rejected.
            acceptedIssuers = new X509Certificate[0];
        }

        return acceptedIssuers;
    }
}
