/*
 * Builds a reference search body. The constructor sets target, text and limit, and an optional
 * target_params object can be added afterwards; toJsonString returns the body as it stands.
 */
package com.jalsalio.jsons;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsalio.gson.dao.TargetParamsDAO;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferenceSearchJson {

	private static final String targetKey = "target";
	private static final String targetParamsKey = "target_params";

	private final JSONObject json = new JSONObject();

	/**
	 * Serializes only the fields marked with Gson's Expose annotation.
	 */
	private final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

	public ReferenceSearchJson(String target, String text, int limit) {
		try {
			json.put(targetKey, target);
			json.put("text", text);
			json.put("limit", limit);
		} catch (JSONException e) {

		}
	}

	public void putTargetParams(TargetParamsDAO targetParams) {
		try {
			// The DAO is turned into JSON text and parsed back into a JSONObject, so it nests as
			// an object rather than a quoted string. On a JSONException the key is left out.
			json.put(targetParamsKey, new JSONObject(gson.toJson(targetParams)));
		} catch (JSONException e) {

		}
	}

	public String toJsonString() {
		return json.toString();
	}
}
