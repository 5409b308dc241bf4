/*
 * Wraps one integer under the key value; setValue overwrites it, and toJsonString returns the
 * text, which is an empty object until setValue runs.
 */
package com.jalsalio.jsons;

import com.jalsalio.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ValueJson {

	private static final String valueKey = "value";
	private final JSONObject json = new JSONObject();

	public void setValue(int value) {

		try {
			json.put(valueKey, value);
		} catch (JSONException e) {
			DebugLog.d("Failed to created json " + e);
		}

	}

	public String toJsonString() {
		return json.toString();

	}
}
