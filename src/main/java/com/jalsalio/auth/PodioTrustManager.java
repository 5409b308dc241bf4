package com.jalsalio.auth;

import android.text.TextUtils;

import com.jalsalio.AppBuildConfig;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.tracking.TrackingSSLhelper;

import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts a server only when its leaf certificate is within its validity dates and carries the same
 * public key as the single certificate bundled with the app. Client certificates are never
 * checked.
 */
public class PodioTrustManager implements X509TrustManager {

	/**
	 * (non-Javadoc)
	 * 
	 * @see javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.X509Certificate[], java.lang.String)
	 */
	@Override
	public void checkClientTrusted(X509Certificate[] pChain, String pAuthType) throws CertificateException {
		// we chose not to use this one
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[], java.lang.String)
	 */
	@Override
	public void checkServerTrusted(X509Certificate[] pChain, String pAuthType) throws CertificateException {
		// validate the parameters
		if (pChain == null || pAuthType == null || pChain.length == 0 || TextUtils.isEmpty(pAuthType)) {
			// A null or empty chain or auth type is a caller error, so it throws
			// IllegalArgumentException, not CertificateException.
			throw new IllegalArgumentException();
		}
		
		// The pinned certificate is reloaded from the raw resource on every handshake. If it
		// cannot be loaded, an empty array comes back and every server is rejected here.
		X509Certificate[] myCerts = getAcceptedIssuers();
		if (myCerts == null || myCerts.length == 0) {
			CertificateException exception = new CertificateException("We are not able to compare certificates as we didn't have a local file to compare with");
			TrackingSSLhelper.trackError(exception);
			throw exception;
		}
		// take the first certificate of the chain and check for a valid date
		X509Certificate otherCert = pChain[0];
		// Only the leaf certificate is checked, for date and key. The rest of the chain is never
		// looked at.
		otherCert.checkValidity();

		// compare the public key of the incoming certificate with the locally pinned one
		PublicKey foreignKey = otherCert.getPublicKey();
		// Pinning compares public keys, not whole certificates, so a reissued server certificate
		// with the same key still passes.
		PublicKey ourKey = myCerts[0].getPublicKey(); // compare only the first locally stored certificate
		
		if (!foreignKey.equals(ourKey)) { // check if we are connecting to the one certificate we expect or not
			// Only hash codes of the keys go into the message, which is sent to tracking.
			String message = "our own public key didn't match the incoming public key: ourkey hash ="+ourKey.hashCode() +" foreignKey hash ="+foreignKey.hashCode();
			CertificateException exception = new CertificateException(message);
			TrackingSSLhelper.trackError(exception);
			throw exception;
		}
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
	 */
	@Override
	public X509Certificate[] getAcceptedIssuers() {
		X509Certificate[] certificates;
		try {
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			int certResourceId = AppBuildConfig.getSSLCertificateResourceId();
			InputStream in = PodioApplication.getContext().getResources().openRawResource(certResourceId);
			X509Certificate localLoadedcertificate = ((X509Certificate) certFactory.generateCertificate(in));
			certificates = new X509Certificate[] {localLoadedcertificate};
		} catch (CertificateException e) {
			String errorMessage = "It was not possible to generate or load the local certificate for SSL pinning! We will not accept any certificates.";
			// report that the local certificate could not be loaded
			TrackingSSLhelper.trackError(e,errorMessage);
			
			// An empty array makes checkServerTrusted fail closed instead of passing.
			certificates = new X509Certificate[]{};
		}
		return certificates;
	}

}
