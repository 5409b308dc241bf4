package com.jalsalio.service.handler;

import android.content.ContentValues;

import com.jalsalio.rest.Podio;


import org.codehaus.jackson.JsonNode;

/**
 * Stores contacts of one content type (0 for all contacts, 1 for the members of a space),
 * replacing each stored contact with the same profile id.
 */
public class ContactsHandler extends PodioRequestHandler {

	private final int spaceId;
	private final int contentType;

	public ContactsHandler(int spaceId, int contentType) {
		this.spaceId = spaceId;
		this.contentType = contentType;
	}

	@Override
	public void preLoop(JsonNode rootNode, Operations operations) {
		// Only space members are cleared, and only when the response is null; other contacts stay
		// until a row with the same key replaces them.
		if (rootNode == null && contentType == 1) {
			String where = "content_type=? AND space_id=?";
			String[] whereParams = new String[] { Integer.toString(contentType),
					Integer.toString(spaceId) };
			context.getContentResolver().delete(Podio.CONTENT_URI_CONTACTS, where,
					whereParams);
		}
	}

	@Override
	protected void marshall(JsonNode contact, int position, Operations operations) {
		ContentValues values = parser.parseContact(contact);
		values.put("content_type", contentType);
		// space_id is set only for members of a space, so all-contacts rows carry none.
		if (contentType == 1) {
			values.put("space_id", spaceId);
		}

		// The key is profile_id whatever the content type, so all-contacts rows and member rows
		// share keys.
		values.put("_id", contact.path("profile_id").asInt());
		operations.newInsert(Podio.CONTENT_URI_CONTACTS).withValues(values).build();
	}

}
