/*
 * Builds a message body holding text and, optionally, file ids, which toJsonString serializes.
 */
package com.jalsalio.jsons;

import com.jalsalio.utils.DebugLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageJson {

	private static final String textKey = "text";
	private static final String fileIdsKey = "file_ids";

	private final JSONObject json = new JSONObject();

	public void setText(String text) {
		setTextAndFileIds(text, null);
	}

	/**
	 * file_ids is added only for a non-empty list, so null or empty keeps any ids stored by an
	 * earlier call; setText passes null and so changes only the text.
	 */
	public void setTextAndFileIds(String text, List<Long> fileIs) {
		try {
			json.put(textKey, text);
			if (fileIs != null && fileIs.size() > 0) {
				json.put(fileIdsKey, new JSONArray(fileIs));
			}
		} catch (JSONException e) {
			DebugLog.d("Failed to created json " + e);
		}
	}

	public String toJsonString() {
		return json.toString();

	}
}
