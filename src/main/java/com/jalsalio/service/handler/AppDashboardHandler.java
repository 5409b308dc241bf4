/*
 * Refreshes the stored app list of one space: preLoop deletes that space's rows, then marshall
 * queues one insert per app with its position, and the base class applies the batch after the
 * loop.
 */
package com.jalsalio.service.handler;

import android.content.ContentValues;

import com.jalsalio.rest.Podio;


import org.codehaus.jackson.JsonNode;

/**
 * Replaces the apps of one space with those in the response, numbered in response order.
 */
public class AppDashboardHandler extends PodioRequestHandler {

	private final long spaceId;

	public AppDashboardHandler(long spaceId) {
		this.spaceId = spaceId;
	}

	@Override
	public void preLoop(JsonNode rootNode, Operations operations) {
		String where = "space_id=?";
		String[] whereParams = new String[] { Long.toString(spaceId) };
		// The delete runs at once through the resolver, before and outside the batch of inserts
		// that parse applies later.
		context.getContentResolver().delete(Podio.CONTENT_URI_APPS_DASHBOARD,
				where, whereParams);
	}

	@Override
	protected void marshall(JsonNode app, int position, Operations operations) {
		ContentValues values = parser.parseDashboardApps(app, position);
		values.put("_id", app.path("app_id").asLong());
		values.put("space_id", spaceId);
		operations.newInsert(Podio.CONTENT_URI_APPS_DASHBOARD).withValues(values)
				.build();
	}

}
