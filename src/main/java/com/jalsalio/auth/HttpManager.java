package com.jalsalio.auth;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Makes the HTTP client of the account authenticator's token requests.
 */
class HttpManager {

	/**
	 * Each call builds a new client, so callers never share one.
	 */
	HttpClient getHttpClient() {
		return new DefaultHttpClient();
	}
}
