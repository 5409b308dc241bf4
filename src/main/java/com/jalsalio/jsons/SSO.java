/*
 * Wraps single sign-on credentials and serializes them with a default Gson. If setData has not
 * been called, getObject returns the JSON text null.
 */
package com.jalsalio.jsons;

import com.google.gson.Gson;
import com.jalsalio.sdk.domain.SingleSignOnCredentials;

public class SSO {

	private SingleSignOnCredentials credentials;

	public void setData(String provider, String accessOrIdToken, boolean createUserIfNotExists) {
		credentials = new SingleSignOnCredentials(provider, accessOrIdToken, createUserIfNotExists);
	}

	public String getObject() {
		return new Gson().toJson(credentials);
	}
}
