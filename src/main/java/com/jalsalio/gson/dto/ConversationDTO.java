/*
 * Holds the conversation id that Gson reads from the "conversation_id" JSON key.
 */
package com.jalsalio.gson.dto;

import com.google.gson.annotations.SerializedName;

public class ConversationDTO {
	@SerializedName("conversation_id")
	private long conversationId;
	
	public long getConversationId() {
		return conversationId;
	}
}
