package com.jalsalio.sdk.domain;

import java.util.Locale;
import java.util.TimeZone;

/**
 * <p>Credentials for single sign-on through an external provider.
 * </p>
 * 
 * <p>The {@link Locale#toString} and {@link TimeZone#getID} method is used in order to pull the current value of locale and timezone from
 * the application calling the API.
 * </p>
 */
public class SingleSignOnCredentials {

	/**
	 * Locale and timezone are read from the device defaults once, when the object is built. Later
	 * changes to those defaults are not picked up.
	 */
	private final String 
		provider,
		locale = Locale.getDefault().toString(),
		timezone = TimeZone.getDefault().getID();

	private final Boolean create_user;
	
	private final ProviderData provider_data;
	private final Internal internal;

	public SingleSignOnCredentials(String provider, String accessToken, boolean createUserIfNotExists) {
		this.provider = provider;
		create_user = createUserIfNotExists;
		provider_data = new ProviderData(accessToken);
		// Every instance carries the same fixed pair, "mobile" and "android".
		internal = new Internal("mobile", "android");
	}
	
	private final class ProviderData {
		private final String access_token;

		private ProviderData(String accessToken) {
			access_token = accessToken;
		}
	}
	
	private final class Internal {
		private final String type, id;

		private Internal(String type, String id) {
			this.type = type;
			this.id = id;
		}
	}
	
}
