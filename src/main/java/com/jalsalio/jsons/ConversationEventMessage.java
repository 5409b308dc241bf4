/*
 * Builds a conversation message body. The text goes under the text key, and the file ids go as a
 * JSON array under file_ids only when the list is non-null and non-empty. A JSONException is only
 * logged, and any keys already put stay in the body.
 */
package com.jalsalio.jsons;

import com.jalsalio.utils.DebugLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationEventMessage {

	private static final String textKey = "text";
	private static final String fileIdsKey = "file_ids";

	private final JSONObject json = new JSONObject();

	public void addMessageData(String text, List<Integer> fileIds) {
		try {
			json.put(textKey, text);
			if (fileIds != null && fileIds.size() > 0) {
				json.put(fileIdsKey, new JSONArray(fileIds));
			}
		} catch (JSONException e) {
			DebugLog.d("Failed to created json " + e);
		}
	}

	public String getMessage() {
		return json.toString();
	}
}
