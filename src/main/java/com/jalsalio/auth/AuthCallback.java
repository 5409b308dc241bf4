package com.jalsalio.auth;

/**
 * The web client side of a browser sign-in: knows the redirect URL that ends the flow and takes
 * it once the page goes there.
 */
public interface AuthCallback extends AuthFlow.AuthCallback {

	/**
	 * Prefix of the URLs that end the sign-in. AbstractAuthFragment matches nothing while this is
	 * null.
	 */
	String getRedirectUrl();

	/**
	 * What the screen that started a browser sign-in is told.
	 */
	interface AuthConfig extends AuthFlow.AuthCallback {
	}
}
