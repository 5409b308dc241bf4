/*
 * Login screen listener: once the inherited network check passes, email credentials go to
 * signInWithEmail; other actions keep inherited behavior.
 */
package com.jalsalio.activity;

class SignInUpEmailHandler extends SignInUp.SignInCallbackAdapter {
	final SignInUp signInUp;

	SignInUpEmailHandler(final SignInUp signInUp) {
		signInUp.super();
		this.signInUp = signInUp;
	}

	@SuppressWarnings("hiding")
	@Override
	protected void handleEmailCredentials(String email, String password) {
		signInUp.signInWithEmail(email, password);
	}
}
