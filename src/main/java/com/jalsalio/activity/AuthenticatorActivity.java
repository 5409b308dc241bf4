/*
 * Hosts an account-manager authentication flow and reports its outcome once. onCreate attaches a
 * view-less AuthFragment, takes the AccountAuthenticatorResponse passed in the launching intent,
 * and tells it the request is continuing. Code in the activity stores a result with
 * setResultBundle. finish then delivers that bundle, or a cancel error when none was set, before
 * the activity closes.
 */
package com.jalsalio.activity;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.jalsalio.mvvm.AuthFragment;

@SuppressLint("Registered")
public class AuthenticatorActivity extends FragmentActivity {

	private AccountAuthenticatorResponse authenticatorResponse = null;
	private Bundle resultBundle = null;
	private AuthFragment authFragment;

	/**
	 * Looks the fragment up by its class-name tag first, so a fragment restored after recreation
	 * is reused instead of a second one being added. The add has no container, so the fragment has
	 * no view in the layout.
	 */
	private void attachAuthFragment(FragmentManager fragmentManager) {
		authFragment = (AuthFragment) fragmentManager
				.findFragmentByTag(AuthFragment.class.getName());

		if (authFragment == null) {
			authFragment = new AuthFragment();
			fragmentManager.beginTransaction()
					.add(authFragment, AuthFragment.class.getName())
					.commit();
		}
	}

	public AuthFragment getAuthFragment() {
		return authFragment;
	}

	@Override
	public void finish() {
		if (authenticatorResponse != null) {
			// send the result to the caller
			if (resultBundle != null) {
				authenticatorResponse.onResult(resultBundle);
			} else {
				// No bundle was set, so the caller receives ERROR_CODE_CANCELED.
				authenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
			}

			// we only send the result once
			authenticatorResponse = null;
		}

		super.finish();
	}

	/**
	 * Sets the result that is to be sent to the account manager's
	 * authentication response callback.
	 */
	public final void setResultBundle(Bundle result) {
		resultBundle = result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		attachAuthFragment(getSupportFragmentManager());

		Intent intent = getIntent();
		// This is null when the activity was not started through the account manager; finish then
		// only closes the activity.
		authenticatorResponse = intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
		if (authenticatorResponse != null) {
			authenticatorResponse.onRequestContinued();
		}
	}
}
