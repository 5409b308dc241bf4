/*
 * Builds a comment request body. The text goes under value, and the file ids go as a JSON array
 * under file_ids only when the list is non-null and non-empty. A JSONException is logged, and any
 * keys already put stay in the body.
 */
package com.jalsalio.jsons;

import com.jalsalio.utils.DebugLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comments {

	private static final String valueKey = "value";
	private static final String fileIdsKey = "file_ids";

	private final JSONObject json = new JSONObject();

	public void addCommentData(String text, List<Integer> fileIds) {
		try {
			json.put(valueKey, text);
			if (fileIds != null && fileIds.size() > 0) {
				json.put(fileIdsKey, new JSONArray(fileIds));
			}
		} catch (JSONException e) {
			DebugLog.d("Failed to created json " + e);
		}
	}

	public String getComment() {
		return json.toString();
	}
}
