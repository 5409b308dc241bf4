package com.jalsalio.auth;

import java.net.URL;

/**
 * The browser sign-in flow of an SSO provider, which ends on the app's redirect URL.
 */
public final class AuthFlow {

	/**
	 * Hears where the provider's sign-in page redirected to.
	 */
	public interface AuthCallback {

		void onRedirect(URL redirectUrl);
	}

	/**
	 * Holds only the callback type and is never instantiated.
	 */
	private AuthFlow() {
	}
}
