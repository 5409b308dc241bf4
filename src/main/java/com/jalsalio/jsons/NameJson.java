/*
 * Holds a single name field in a JSON object; setName overwrites it and catches any JSONException,
 * and toJsonString returns the serialized form.
 */
package com.jalsalio.jsons;

import com.jalsalio.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class NameJson {

	private static final String nameKey = "name";

	private final JSONObject json = new JSONObject();

	public void setName(String name) {
		try {
			json.put(nameKey, name);
		} catch (JSONException e) {
			DebugLog.d("Failed to created json " + e);
		}
	}

	public String toJsonString() {
		return json.toString();
	}

}
