/*
 * Models one conversation event parsed by Gson: its id, its creator, its creation time and action
 * as raw strings, and a nested ConversationEventDataDTO payload read from "data". The action
 * getter reads the "created_action" key, not a key named "action".
 */
package com.jalsalio.gson.dto;

import com.google.gson.annotations.SerializedName;

public class ConversationEventDTO {
	@SerializedName("event_id")
	private long eventId;
	
	@SerializedName("created_by")
	private CreatedByDTO createdBy;
	
	@SerializedName("created_on")
	private String createdOn;
	
	@SerializedName("created_action")
	private String action;
	
	@SerializedName("data")
	private ConversationEventDataDTO data;

	public String getAction() {
		return action;
	}

	public CreatedByDTO getCreatedBy() {
		return createdBy;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public ConversationEventDataDTO getData() {
		return data;
	}

	public long getEventId() {
		return eventId;
	}
}
