/*
 * Replaces the stored filters of one app with those from a response. preLoop deletes every
 * existing filter row for appId at once through the content resolver, marshall queues one insert
 * per filter node, and getOperationList appends an Operations batch under the com.jalsalio
 * authority.
 */
package com.jalsalio.service.handler;

import android.content.ContentValues;

import com.jalsalio.rest.Podio;

import java.util.ArrayList;

import org.codehaus.jackson.JsonNode;

public class FiltersHandler extends PodioRequestHandler {

	private final int appId;

	public FiltersHandler(int appId) {
		this.appId = appId;
	}

	@Override
	public void preLoop(JsonNode rootNode, Operations operations) {
		String where = "app_id=?";
		String[] whereParams = new String[] { Integer.toString(appId) };
		context.getContentResolver().delete(Podio.CONTENT_URI_FILTERS, where,
				whereParams);
	}

	@Override
	protected void preeMarshall(Operations operations) {
	}

	@Override
	protected void marshall(JsonNode item, int i, Operations operations) {
		ContentValues itemValues = parser.parseFilters(item, appId);
		operations.newInsert(Podio.CONTENT_URI_FILTERS).withValues(itemValues).build();
	}

		@Override
		public ArrayList<Operations> getOperationList(ArrayList<Operations> list) {
			Operations operations = new Operations();
			operations.setAuthority("com.jalsalio");
			list.add(operations);
			return list;
		}

}
