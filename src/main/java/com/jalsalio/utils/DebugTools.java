package com.jalsalio.utils;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Tools for development builds only.
 */
public class DebugTools {

	/**
	 * Makes HTTPS connections accept any certificate and host name. Only for development servers
	 * with self-signed certificates; callers guard it with the build flag.
	 */
	public static void allowUntrustedCertificates() {
		TrustManager[] trustAll = new TrustManager[] { new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} };
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, trustAll, new SecureRandom());
			// Both are process-wide defaults: they apply to every HttpsURLConnection opened
			// afterwards, until they are replaced.
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier((hostname, session) -> true);
		} catch (Exception e) {
			DebugLog.d("Could not allow untrusted certificates " + e);
		}
	}
}
