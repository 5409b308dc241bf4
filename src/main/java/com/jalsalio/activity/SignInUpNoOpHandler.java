/*
 * Listener for result-driven sign-in screens: email credentials are ignored, while the other
 * inherited sign-in actions still work.
 */
package com.jalsalio.activity;

class SignInUpNoOpHandler extends SignInUp.SignInCallbackAdapter {
	final SignInUp signInUp;

	SignInUpNoOpHandler(final SignInUp signInUp) {
		signInUp.super();
		this.signInUp = signInUp;
	}

	@Override
	void handleEmailCredentials(String email, String password) {
	}
}
