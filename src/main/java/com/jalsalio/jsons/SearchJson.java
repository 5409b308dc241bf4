/*
 * Builds a search request: the constructor stores target, text and limit, and setTargetParams can
 * add a nested target_params object before toJsonString serializes it. SearchTarget lists target
 * names a caller can pass.
 */
package com.jalsalio.jsons;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsalio.gson.dao.GrantBase;

import app.config.ApiParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchJson extends ApiParams {

	public interface SearchTarget {
		String TASK_RESPONSIBLE = "task_responsible";
		String ALERT = "alert";
		String CONVERSATION = "conversation";
		String GRANT = "grant";
		String ITEM_FIELD = "item_field";
	}

	private static final String targetKey = "target";
	private static final String targetParamsKey = "target_params";

	private JSONObject json = new JSONObject();

	private Gson gson;

	public SearchJson(String target, String parameter, int limit) {

		super();
		try {
			json.put(targetKey, target);
			json.put("text", parameter);
			json.put("limit", limit);
		} catch (JSONException e) {

		}
		// This Gson writes only fields marked with @Expose, so only those fields of a GrantBase
		// reach target_params.
		gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
				.create();
	}

	public String toJsonString() {
		return json.toString();

	}

	public void setTargetParams(GrantBase grantBase) {
		try {
			// Gson's text is parsed into a JSONObject so it nests as an object, not as a string.
			JSONObject targetParams = new JSONObject(gson.toJson(grantBase));
			json.put(targetParamsKey, targetParams);
		} catch (JSONException e) {

		}

	}

}
