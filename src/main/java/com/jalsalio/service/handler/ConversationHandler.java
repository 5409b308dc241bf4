/*
 * Caches conversation lists page by page. setFirst must be called before parse, since a first
 * value of 0 makes preLoop delete the stored rows of the list type before the new page is
 * inserted.
 */
package com.jalsalio.service.handler;

import android.content.ContentValues;

import com.jalsalio.rest.Podio;


import org.codehaus.jackson.JsonNode;

/**
 * Stores conversations of one list type (1 for starred, 2 for unread, any other value for all);
 * the first page replaces the stored conversations of that type.
 */
public class ConversationHandler extends PodioRequestHandler {

	private final int conversationType;
	private int first;

	public ConversationHandler(int conversationType) {
		this.conversationType = conversationType;
		this.first = 0;
	}

	public void setFirst(int first) {
		this.first = first;
	}

	@Override
	public void preLoop(JsonNode rootNode, Operations operations) {
		if (rootNode == null || first == 0) {
			String where = null;
			String[] whereParams = null;
			// Type 1 deletes rows with starred=1, type 2 those with unread=1; for any other type
			// where and whereParams stay null, so the delete has no selection and, by content
			// provider convention, covers the whole table.
			switch (conversationType) {
			case 1:
				where = "starred=?";
				whereParams = new String[] { "1" };
				break;
			case 2:
				where = "unread=?";
				whereParams = new String[] { "1" };
				break;
			default:
				break;
			}
			context.getContentResolver().delete(Podio.CONTENT_URI_CONVERSATION,
					where, whereParams);
		}
	}

	@Override
	protected void marshall(JsonNode conversation, int position, Operations operations) {
		ContentValues values = parser.parseConversation(conversation);
		operations.newInsert(Podio.CONTENT_URI_CONVERSATION).withValues(values)
				.build();
	}

}
