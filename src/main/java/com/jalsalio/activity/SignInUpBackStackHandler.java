/*
 * Sign-up screen listener: its email action pops the current screen and pushes the login fragment
 * instead of signing in.
 */
package com.jalsalio.activity;

class SignInUpBackStackHandler extends SignInUp.SignInCallbackAdapter {
	final SignInUp signInUp;

	SignInUpBackStackHandler(final SignInUp signInUp) {
		signInUp.super();
		this.signInUp = signInUp;
	}

	@Override
	public void handleEmailCredentials(String email, String password) {
		signInUp.getSupportFragmentManager().popBackStack();
		signInUp.showLoginFragment();
	}
}
