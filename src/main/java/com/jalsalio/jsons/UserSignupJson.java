/*
 * Builds the signup body: populate writes the caller's activation code, name and password together
 * with the device's default locale and time zone, and toJsonString serializes the result.
 */
package com.jalsalio.jsons;

import com.jalsalio.utils.DebugLog;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSignupJson {

	JSONObject json = new JSONObject();

	public String toJsonString() {
		return json.toString();
	}

	public void populate(String inviteCode, String userName, String password) {
		try {
			json.put("activation_code", inviteCode);
			json.put("name", userName);
			json.put("password", password);
			json.put("locale", Locale.getDefault());
			// getID yields the zone identifier rather than an offset, so the body names the zone
			// itself.
			json.put("timezone", TimeZone.getDefault().getID());
		} catch (JSONException e) {
			DebugLog.d("Failed to created json " + e);
		}

	}
}
