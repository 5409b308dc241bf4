/*
 * Builds JSONObjects for the sign-in screens, one from session tokens and expiry and one from an
 * ApiException. A JSONException is only logged, so both methods return whatever was put before it,
 * which may be a partial or empty object.
 */
package com.jalsalio.utils;

import com.jalsalio.sdk.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns sign-in results into the JSON form the sign-in screens read.
 */
public class AuthJsonUtils {

	/**
	 * expiresInSeconds is written as given, in seconds.
	 */
	public static JSONObject sessionToJson(String accessToken, String refreshToken, String transferToken,
			long expiresInSeconds) {
		JSONObject json = new JSONObject();
		try {
			json.put("access_token", accessToken);
			json.put("refresh_token", refreshToken);
			json.put("transfer_token", transferToken);
			json.put("expires_in", expiresInSeconds);
		} catch (JSONException e) {
			DebugLog.d("Failed to create session json " + e);
		}
		return json;
	}

	public static JSONObject errorToJson(ApiException exception) {
		// A null exception gives an empty object rather than null, so callers never get null back.
		JSONObject json = new JSONObject();
		if (exception == null) {
			return json;
		}
		try {
			json.put("error", exception.getError());
			json.put("error_description", exception.getErrorDescription());
			json.put("status_code", exception.getStatusCode());
		} catch (JSONException e) {
			DebugLog.d("Failed to create error json " + e);
		}
		return json;
	}
}
