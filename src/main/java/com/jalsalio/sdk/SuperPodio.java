package com.jalsalio.sdk;

import android.content.Context;
import android.net.SSLCertificateSocketFactory;

import com.jalsalio.auth.PodioTrustManager;
import com.jalsalio.sdk.provider.SuperClientProvider;
import com.jalsalio.sdk.provider.SuperDevicesProvider;
import com.jalsalio.sdk.provider.SuperUserProvider;
import com.jalsalio.sdk.volley.SuperVolleyClient;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class SuperPodio extends Podio {

	private static SuperVolleyClient superRestClient = new SuperVolleyClient();
	public static final SuperUserProvider user = new SuperUserProvider();
	public static final SuperClientProvider client = new SuperClientProvider();
	public static final SuperDevicesProvider device = new SuperDevicesProvider();


	/**
	 * Builds the one socket factory that both REST clients share, so the parent client and the
	 * super client use the same TLS setup.
	 */
	private static SSLSocketFactory getSslFactory() {
		// 20000 is the TLS handshake timeout in milliseconds, and the null session cache means
		// sessions are not cached. The cast exposes setTrustManagers.
		SSLCertificateSocketFactory factory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(20000, null);
		factory.setTrustManagers(new TrustManager[] { new PodioTrustManager() });

		return factory;
	}

	/**
	 * Initialize the parent <code>client</code> and the super client with the given server, client id, and client
	 * secret, and hand the super client to the super providers.
	 *
	 * @param context The application context for the SDK to work in
	 * @param scheme The scheme of the API server
	 * @param authority The authority of the API server
	 * @param clientId The OAuth client id for the application
	 * @param clientSecret The OAuth client secret for the application
	 */
	public static void setup(Context context, String scheme, String authority, String clientId, String clientSecret) {
		SSLSocketFactory sslFactory = getSslFactory();

		Podio.setup(context, scheme, authority, clientId, clientSecret, sslFactory);
		superRestClient.setup(context, scheme, authority, clientId, clientSecret, sslFactory);
		// The super providers are bound to the super client, not to the parent client set up
		// above.
		user.setClient(superRestClient);
		client.setClient(superRestClient);
		device.setClient(superRestClient);
	}

}
