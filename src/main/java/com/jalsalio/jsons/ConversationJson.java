/*
 * Builds the JSON body for a new conversation: the constructor stores the message text, and
 * optional setters add subject, file ids and participants to one shared JSONObject before
 * toJsonString serializes it. Calling a setter again overwrites its key, and each setter catches
 * JSONException itself, so callers never see it. Equality and hash code are both taken from the
 * serialized string.
 */
package com.jalsalio.jsons;

import android.util.Log;

import com.google.gson.Gson;
import com.jalsalio.gson.dao.MailTarget;
import com.jalsalio.gson.dao.UserTarget;
import com.jalsalio.pojos.IReferenceSearchEmailContact;
import com.jalsalio.pojos.IReferenceSearch;
import com.jalsalio.pojos.IReferenceSearchContentDTO;
import com.jalsalio.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationJson {

	private static final String subjectKey = "subject";
	private static final String textKey = "text";
	private static final String participantsKey = "participants";
	private static final String fileIdsKey = "file_ids";
	
	private Gson gson=new Gson();

	private final JSONObject json = new JSONObject();

	
	public ConversationJson(String message) {
		
		
		try {
			json.put(textKey, message);
		} catch (JSONException e) {
			DebugLog.d("Failed to created conversation json object " + e);
		}

	}

	public String toJsonString() {
		return json.toString();

	}

	/**
	 * A null or empty list leaves file_ids untouched; otherwise the ids become a JSON array,
	 * replacing ids stored earlier by either file id setter.
	 */
	public void setFileIds(List<Integer> fileIds) {
		if (fileIds != null && fileIds.size() > 0) {
			try {
				JSONArray jsonFileIds = new JSONArray(fileIds);
				json.put(fileIdsKey, jsonFileIds);
			} catch (JSONException e) {
				DebugLog.d("Failed to created json " + e);
			}
		}

	}
	
	// Same as setFileIds, for Long ids.
	@SuppressWarnings("rawtypes")
	public void setFileIds2(List<Long> fileIds) {
		if (fileIds != null && fileIds.size() > 0) {
			try {
				JSONArray jsonFileIds = new JSONArray(fileIds);
				json.put(fileIdsKey, jsonFileIds);
			} catch (JSONException e) {
				DebugLog.d("Failed to created json " + e);
			}
		}

	}

	/**
	 * Each entry becomes a target object chosen by its reference search type; Gson serializes the
	 * list, and the text is parsed back into a JSONArray so it nests inside the org.json object.
	 */
	public void setParticipants(List<IReferenceSearch> participants) {
		if (participants != null && participants.size() > 0) {
			try {
				List<Object> gsonList=new ArrayList<Object>();
				
				for (IReferenceSearch entry: participants) {
					
					// Type 1 becomes a UserTarget from the id, and types 3 and 4 become a
					// MailTarget from the email; any other type is skipped, so entries of types 1,
					// 2 and 4 yield two elements. An entry must be of the class its type code
					// implies, or a ClassCastException escapes, since only JSONException is
					// caught.
					switch(entry.getReferenceSearchType()){
					case 1:
						IReferenceSearchContentDTO itemUser=(IReferenceSearchContentDTO) entry;
						UserTarget userTarget=new UserTarget(itemUser.getId());
						gsonList.add(userTarget);
						break;
					case 3:
					case 4:
						IReferenceSearchEmailContact itemMail=(IReferenceSearchEmailContact) entry;
						MailTarget mailTarget=new MailTarget(itemMail.getEmail());
						gsonList.add(mailTarget);
						break;
					}
					
				}
				
				
				
				
				JSONArray jsonParticipants = new JSONArray(gson.toJson(gsonList));
				json.put(participantsKey, jsonParticipants);
			} catch (JSONException e) {
				Log.e("Conversation","Failed to created json " + e);
			}
		}

	}

	public void setSubject(String subject) {
		try {
			json.put(subjectKey, subject);
		} catch (JSONException e) {
			DebugLog.d("Failed to set subject on conversation " + e);
		}

	}

	/**
	 * Two instances are equal when their serialized strings match, which keeps equals consistent
	 * with hashCode below.
	 */
	@Override
	public boolean equals(Object o){
		if (o != null) {
			if (o instanceof ConversationJson) {
				return this.toJsonString().equals(((ConversationJson)o).toJsonString());
			} 
		} 

		return false;
	}
	
	@Override
	public int hashCode() {
		
		String json = this.toJsonString();
		
		final int result = json != null ? json.hashCode() : 0; 	 
		
		return result;
	}
	
}
