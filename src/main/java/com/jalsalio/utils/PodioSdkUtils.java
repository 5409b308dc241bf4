/*
 * Builds JSON objects from a PodioError and from session token values. Both methods return an
 * empty JSONObject instead of throwing when JSONObject.put raises JSONException, and the error
 * method does the same for a non-PodioError argument.
 */
package com.jalsalio.utils;

import com.jalsalio.sdk.PodioError;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PodioSdkUtils {

	public static JSONObject exceptionToJSONObject(Exception exception) {
		JSONObject returnObject;
		try {
			// Any other exception type throws ClassCastException here, which the catch below turns
			// into an empty object.
			PodioError podioError = (PodioError) exception;
			JSONObject request = new JSONObject().put(
					"url", podioError.getUrl())
					.put("query_string", podioError.getQueryString())
					.put("method", podioError.getMethod());

			// Always written out as an empty object; nothing from the error is copied into it.
			JSONObject error_parameters = new JSONObject();

			returnObject = new JSONObject()
					.put("request", request)
					.put("error_parameters", error_parameters)
					.put("error_detail", podioError.getErrorDetail())
					.put("error_propagate", podioError.doPropagate())
					.put("error_description", podioError.getErrorDescription())
					.put("error", podioError.getError());
		} catch (ClassCastException e) {
			returnObject = new JSONObject();
		} catch (JSONException e) {
			returnObject = new JSONObject();
		}

		return returnObject;
	}

	public static JSONObject sessionToJSONObject(
			String accessToken, String refreshToken, long expires) {
		JSONObject returnObject;

		// Calculating "expires_in" property
		long currentTimeInSeconds = TimeUnit.MILLISECONDS.toSeconds(System
				.currentTimeMillis());
		// expires is taken as an absolute time in seconds, e.g. expires 1000600 with now at
		// 1000000 gives expires_in 600; an expiry already past gives a negative value.
		long expiresInSeconds = expires - currentTimeInSeconds;

		try {
			// new_user_created is always false in the result.
			returnObject = new JSONObject()
					.put("access_token", accessToken)
					.put("refresh_token", refreshToken)
					.put("expires_in", expiresInSeconds)
					.put("expires", expires)
					.put("new_user_created", false);

		} catch (JSONException e) {
			returnObject = new JSONObject();
		}
		return returnObject;
	}

}
