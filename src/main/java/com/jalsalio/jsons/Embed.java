/*
 * Builds a request body with a single url key. A later addEmbed replaces it, and a JSONException
 * is only logged.
 */
package com.jalsalio.jsons;

import com.jalsalio.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Embed {

	private static final String urlKey = "url";

	private final JSONObject json = new JSONObject();

	public void addEmbed(String url) {
		try {
			json.put(urlKey, url);
		} catch (JSONException e) {
			DebugLog.d("Failed to created json " + e);
		}
	}

	public String getBody() {
		return json.toString();
	}
}
