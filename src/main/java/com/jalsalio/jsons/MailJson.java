/*
 * Wraps one mail address in a JSON object under the key mail; setMail replaces any earlier value,
 * and toJsonString returns the serialized text.
 */
package com.jalsalio.jsons;

import com.jalsalio.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MailJson {

	JSONObject json = new JSONObject();

	public String toJsonString() {
		return json.toString();
	}

	public void setMail(String mail) {
		try {
			json.put("mail", mail);
		} catch (JSONException e) {
			DebugLog.d("Failed to created json " + e);
		}
	}
}
