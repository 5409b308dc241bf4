/*
 * Holds the payload that Gson reads into an event's "data" object: a message id and its text.
 */
package com.jalsalio.gson.dto;

import com.google.gson.annotations.SerializedName;

public class ConversationEventDataDTO {
	@SerializedName("message_id")
	private long messageId;

	@SerializedName("text")
	private String text;

	public long getMessageId() {
		return messageId;
	}

	public String getText() {
		return text;
	}
}
