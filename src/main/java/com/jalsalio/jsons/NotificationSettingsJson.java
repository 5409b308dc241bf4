/*
 * Builds the notification settings body: setSettings writes all five boolean flags at once, each
 * under its own key, and toJsonString serializes them; before setSettings runs, the output is an
 * empty object.
 */
package com.jalsalio.jsons;

import com.jalsalio.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingsJson {



	private final JSONObject json = new JSONObject();


	public String toJsonString() {
		return json.toString();
	}



	public void setSettings(boolean subscription, boolean message, boolean reminder, boolean reference, boolean space) {

		try {
			json.put("subscription", subscription);
			json.put("message", message);
			json.put("reminder",reminder);
			json.put("reference",reference);
			json.put("space",space);
		} catch (JSONException e) {
			DebugLog.d("Failed to created json " + e);
		}

	}
}
