package com.jalsalio.service.handler;

import android.content.ContentValues;

import com.jalsalio.rest.Podio;

import java.util.Iterator;

import org.codehaus.jackson.JsonNode;

/**
 * Stores the notifications of each notification group in the response, one row per notification
 * keyed by its id, with the reference of the group's context as ref_type and ref_id. Elements
 * without a context and notifications are skipped.
 */
public class NotificationHandler extends PodioRequestHandler {

	private static final String CONTEXT = "context";
	private static final String NOTIFICATIONS = "notifications";

	@Override
	protected void marshall(JsonNode group, int position, Operations operations) {
		// get returns null when a field is absent, and such groups are skipped.
		JsonNode contextNode = group.get(CONTEXT);
		JsonNode notifications = group.get(NOTIFICATIONS);
		if (contextNode == null || notifications == null) {
			return;
		}
		// path never returns null, so a missing ref does not throw here.
		String refType = contextNode.path("ref").path("type").asText();
		String refId = contextNode.path("ref").path("id").asText();
		for (Iterator<JsonNode> iter = notifications.getElements(); iter.hasNext();) {
			JsonNode notification = iter.next();
			ContentValues values = parser.parseNotification(notification, contextNode);
			// Each notification is keyed by its own id, while ref_type and ref_id come from the
			// group.
			values.put("_id", notification.path("notification_id").asLong());
			values.put("ref_type", refType);
			values.put("ref_id", refId);
			operations.newInsert(Podio.CONTENT_URI_NOTIFICATIONS).withValues(values)
					.build();
		}
	}

}
