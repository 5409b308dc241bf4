/*
 * Builds a body holding only a participants array: setParticipants maps each reference search
 * entry to a target object, serializes the list with Gson and stores the result under
 * participants, and toJsonString returns the text.
 */
package com.jalsalio.jsons;

import android.util.Log;

import com.google.gson.Gson;
import com.jalsalio.gson.dao.MailTarget;
import com.jalsalio.gson.dao.UserTarget;
import com.jalsalio.pojos.IReferenceSearchEmailContact;
import com.jalsalio.pojos.IReferenceSearch;
import com.jalsalio.pojos.IReferenceSearchContentDTO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParticipantsJson {

	private static final String participantsKey = "participants";
	
	private Gson gson=new Gson();

	private final JSONObject json = new JSONObject();

	public String toJsonString() {
		return json.toString();

	}
	
	@SuppressWarnings("rawtypes")
	public void setParticipants(List<IReferenceSearch> participants) {
		// A null or empty list changes nothing, so an array stored by an earlier call stays in
		// place.
		if (participants != null && participants.size() > 0) {
			try {
				List<Object> gsonList=new ArrayList<Object>();
				
				for (IReferenceSearch entry: participants) {
					
					// Type 1 maps to a UserTarget by id, and types 3 and 4 map to a MailTarget by
					// email; other types are dropped. The cast must fit the type code, because
					// only JSONException is caught.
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
				
				
				
				
				// Gson's text is parsed back into a JSONArray so the list nests as JSON rather
				// than as a single string.
				JSONArray jsonParticipants = new JSONArray(gson.toJson(gsonList));
				json.put(participantsKey, jsonParticipants);
			} catch (JSONException e) {
				Log.e("Conversation","Failed to created json " + e);
			}
		}


	}
}
