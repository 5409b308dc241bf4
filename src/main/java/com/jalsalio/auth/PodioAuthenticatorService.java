package com.jalsalio.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the system the binder of the app's account authenticator.
 */
public class PodioAuthenticatorService extends Service {

	private PodioAuthenticator authenticator;

	@Override
	public void onCreate() {
		super.onCreate();
		// Made once per service instance, so every bind returns the binder of the same
		// authenticator.
		authenticator = new PodioAuthenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return authenticator.getIBinder();
	}
}
