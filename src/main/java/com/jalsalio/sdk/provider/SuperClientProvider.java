package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.ApiRequest;

/**
 * Signs in through its client; a sign-in changes the session that all clients share.
 */
public class SuperClientProvider extends Provider {

	public ApiRequest<Void> authenticateWithUserCredentials(String username, String password) {
		// Goes through getClient, so the set client or the default one.
		return getClient().authenticateWithUserCredentials(username, password);
	}

	public ApiRequest<Void> authenticateWithSingleSignOnCredentials(String provider, String accessToken, boolean createUserIfNotExists) {
		return getClient().authenticateWithSingleSignOnCredentials(provider, accessToken, createUserIfNotExists);
	}

	public ApiRequest<Void> forceRefreshTokens() {
		return getClient().forceRefreshTokens();
	}

}
