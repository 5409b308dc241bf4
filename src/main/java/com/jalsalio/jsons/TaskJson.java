/*
 * Builds the JSON body for a task: the constructor stores the task text, and the setters add
 * description, due date and time, privacy, reminder, file ids and responsible targets to one
 * shared JSONObject. Each setter catches JSONException itself, so a failed put leaves the other
 * keys intact and the caller unaware. Equality and hash code both come from the serialized string,
 * so two builders match when they produce the same JSON.
 */
package com.jalsalio.jsons;

import android.util.Log;

import com.google.gson.Gson;
import com.jalsalio.gson.dao.MailTarget;
import com.jalsalio.gson.dao.SpaceTarget;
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

public class TaskJson {

	private static final String textKey = "text";
	private static final String descriptionKey = "description";
	private static final String dueDateKey = "due_date";
	private static final String dueTimeKey = "due_time";
	private static final String responsibleKey = "responsible";
	private static final String fileIdsKey = "file_ids";
	private static final String privateKey = "private";
	private static final String reminderKey = "reminder";
	private static final String remindDeltaKey = "remind_delta";

	private Gson gson = new Gson();

	private final JSONObject json = new JSONObject();

	public TaskJson(String taskDescription) {
		try {
			json.put(textKey, taskDescription);
		} catch (JSONException e) {
			DebugLog.d("Failed to created json " + e);
		}
	}

	public void setDescription(String description) {
		try {
			json.put(descriptionKey, description);
		} catch (JSONException e) {
			DebugLog.d("Failed to created json " + e);
		}
	}

	/*
	 * Supply a null argument if no due date
	 */
	public void setDueDate(String dueDate) {

		// A null due date is written as JSONObject.NULL, so the key is sent with an explicit JSON
		// null; putting a plain null would instead remove the key.
		try {
			if (dueDate != null) {
				json.put(dueDateKey, dueDate);
			} else {
				json.put(dueDateKey, JSONObject.NULL);
			}
		} catch (JSONException e) {
			DebugLog.d("Failed to created json " + e);
		}
	}

	public void setDueTime(String dueTime) {
		try {
			// Same rule as setDueDate: a null argument becomes an explicit JSON null under
			// due_time.
			if (dueTime != null) {
				json.put(dueTimeKey, dueTime);
			} else {
				json.put(dueTimeKey, JSONObject.NULL);
			}
		} catch (JSONException e) {
			DebugLog.d("Failed to created json " + e);
		}
	}

	public void setPrivate(boolean priv) {
		try {
			json.put(privateKey, priv);
		} catch (JSONException e) {
			e.printStackTrace();

		}
	}

	/**
	 * Zero and positive values are stored as a nested reminder object, so 900 gives remind_delta
	 * 900; a negative value adds nothing and keeps any earlier reminder.
	 */
	public void setReminder(int remindDeltaInSeconds) {
		try {
			JSONObject jsonReminder = new JSONObject();
			if (remindDeltaInSeconds >= 0) {
				jsonReminder.put(remindDeltaKey, remindDeltaInSeconds);
				json.put(reminderKey, jsonReminder);
			}

		} catch (JSONException e) {
			DebugLog.d("Failed to created json " + e);

		}
	}

	@Override
	public boolean equals(Object o) {
		if (o != null) {
			if (o instanceof TaskJson) {
				return this.toJsonString().equals(
						((TaskJson) o).toJsonString());
			}
		}
		return false;
	}

	public String toJsonString() {
		return json.toString();

	}

	/**
	 * Only non-empty lists are written; setFileIds and setFileIds2 share the file_ids key, so the
	 * later call wins.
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

	@Override
	public int hashCode() {
		String taskJson = toJsonString();
		final int result = taskJson != null ? taskJson.hashCode() : 0;
		return result;
	}

	/**
	 * 
	 * @param entries
	 *            List of entries
	 * @param supportSingleUser
	 *            Whether to store only the first entry as a single object
	 * 
	 */

	@SuppressWarnings("rawtypes")
	public void setResponsible(List<IReferenceSearch> entries,
			boolean supportSingleUser) {
		if (entries != null && entries.size() > 0) {
			try {

				List<Object> gsonList = new ArrayList<Object>();

				for (IReferenceSearch entry : entries) {

					// Type 1 maps to a UserTarget and type 2 to a SpaceTarget, both by id, and
					// types 3 and 4 map to a MailTarget by email; other types are skipped. An
					// entry whose class does not fit its type code throws ClassCastException,
					// which is not caught here.
					switch (entry.getReferenceSearchType()) {
					case 1:
						IReferenceSearchContentDTO itemUser = (IReferenceSearchContentDTO) entry;
						UserTarget userTarget = new UserTarget(
								itemUser.getId());
						gsonList.add(userTarget);
						break;
					case 2:
						 IReferenceSearchContentDTO itemSpace = (IReferenceSearchContentDTO) entry;
						 SpaceTarget spaceTarget=new SpaceTarget(itemSpace.getId());
						 gsonList.add(spaceTarget);
						 break;
					case 3:
					case 4:
						IReferenceSearchEmailContact itemMail = (IReferenceSearchEmailContact) entry;
						MailTarget mailTarget = new MailTarget(itemMail.getEmail());
						gsonList.add(mailTarget);
						break;
					}

				}

				// Without single-user support, all targets go in as an array; with it, only the
				// first mapped target is written, as an object, so entries of types 5, 1 and 3
				// give the user target alone.
				if (!supportSingleUser) {
					JSONArray jsonParticipants = new JSONArray(
							gson.toJson(gsonList));
					json.put(responsibleKey, jsonParticipants);
				}else if (!gsonList.isEmpty()){
					
					// If every entry had an unmapped type, gsonList is empty and nothing is
					// sent.
					JSONObject jsonParticipants=new JSONObject(gson.toJson(gsonList.get(0)));
					json.put(responsibleKey,jsonParticipants);
				}

			} catch (JSONException e) {
				Log.e("Conversation", "Failed to created json " + e);
			}
		}

	}

}
