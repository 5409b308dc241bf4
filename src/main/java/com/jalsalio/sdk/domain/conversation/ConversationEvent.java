package com.jalsalio.sdk.domain.conversation;

import com.jalsalio.sdk.domain.UserProfile;

/**
 * An event in a conversation, such as a new message, with who caused it.
 */
public class ConversationEvent {

	private Long event_id;
	private String created_on;
	private UserProfile created_by;
	private Data data;

	/**
	 * Mirrors the event's "data" object; only its text is read.
	 */
	private static class Data {
		private String text;
	}

	public long getEventId() {
		// -1 when the event was sent without an id.
		return event_id != null ? event_id : -1L;
	}

	public String getCreatedOnString() {
		return created_on;
	}

	public UserProfile getCreatedBy() {
		return created_by;
	}

	/**
	 * @return the text of the message the event is about, or null when it is about none.
	 */
	public String getMessageText() {
		// Null when the event carries no data object.
		return data != null ? data.text : null;
	}

}
