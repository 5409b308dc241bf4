/*
 * Caches one conversation's events page by page. setOffset must be called before parse, because
 * preLoop clears every stored event of the conversation whenever the offset is 0, so later pages
 * are only added.
 */
package com.jalsalio.service.handler;

import android.content.ContentValues;

import com.jalsalio.rest.Podio;


import org.codehaus.jackson.JsonNode;

/**
 * Stores the events of one conversation; the page at offset 0 replaces the stored events.
 */
public class ConversationEventsHandler extends PodioRequestHandler {

	private final int conversationId;
	private int offset;

	public ConversationEventsHandler(int conversationId) {
		this.conversationId = conversationId;
		this.offset = 0;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	@Override
	public void preLoop(JsonNode rootNode, Operations operations) {
		// rootNode is null only when preLoop is called directly, since parse returns before
		// calling it on a null response; in both cases the events are dropped.
		if (rootNode == null || offset == 0) {
			String where = "conversation_id=?";
			String[] whereParams = new String[] { Integer.toString(conversationId) };
			context.getContentResolver().delete(Podio.CONTENT_URI_CONVERSATION_EVENT,
					where, whereParams);
		}
	}

	@Override
	protected void marshall(JsonNode event, int position, Operations operations) {
		ContentValues values = parser.parseConversationEvent(event, conversationId);
		operations.newInsert(Podio.CONTENT_URI_CONVERSATION_EVENT).withValues(values)
				.build();
	}

}
