/*
 * Stores one page of a filtered item listing for an app and view. preLoop replaces the stored
 * present filter for the app and, on the first page only, clears earlier filtered items for that
 * app and view. marshall then queues one insert per element of the response's items array,
 * numbered by a running position that starts at first.
 */
package com.jalsalio.service.handler;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalsalio.rest.Podio;

import java.util.ArrayList;
import java.util.Iterator;

import org.codehaus.jackson.JsonNode;

public class FilteredItemsHandler extends PodioRequestHandler {

	private static final String ITEMS = "items";
	private static final String TOTAL = "total";

	private final int appId;
	private int viewId;
	/**
	 * first is the offset of the page being loaded; position is the next index given to a parsed
	 * item, reset to first whenever first changes.
	 */
	private int first;
	private int position;

	public FilteredItemsHandler(int appId, int viewId) {
		this.appId = appId;
		this.viewId = viewId;
		this.first = 0;
		this.position = this.first;
	}

	public void setViewId(int viewId) {
		this.viewId = viewId;
	}

	/**
	 * Call before handling a page so positions continue from the page offset: after setFirst(20),
	 * a page of ten items is stored with positions 20 to 29.
	 */
	public void setFirst(int first) {
		this.first = first;
		this.position = this.first;
	}

	@Override
	public void preLoop(JsonNode rootNode, Operations operations) {
		ContentValues presentFilterValues = parser.parsePresentFilter(rootNode,
				appId, viewId);

		// Keep the name of the stored present filter when replacing it
		String where = "_id=?";
		String[] whereParams = new String[] { String.valueOf(appId) };
		Cursor presentFiltercursor = context.getContentResolver().query(
				Podio.CONTENT_URI_PRESENT_FILTERS, null, where, whereParams, null);

		// The name has to be read before the delete below removes the row; with no stored row, the
		// new values keep whatever the parser produced.
		if (presentFiltercursor.moveToFirst()) {
			String presentFilterName = presentFiltercursor
					.getString(presentFiltercursor.getColumnIndex("name"));
			presentFilterValues.put("name", presentFilterName);
		}
		presentFiltercursor.close();

		where = "_id=?";
		whereParams = new String[] { Integer.toString(appId) };
		// The delete runs at once through the content resolver, while the replacement insert is
		// only queued on operations.
		context.getContentResolver().delete(Podio.CONTENT_URI_PRESENT_FILTERS, where,
				whereParams);

		operations.newInsert(Podio.CONTENT_URI_PRESENT_FILTERS)
				.withValues(presentFilterValues).build();

		// Only the first page starts a fresh list of filtered items
		if (first == 0) {
			where = "app_id=? AND view_id=?";
			whereParams = new String[] { Integer.toString(appId),
					Integer.toString(viewId) };
			context.getContentResolver().delete(Podio.CONTENT_URI_FILTERED_ITEMS, where,
					whereParams);
		}
	}

	@Override
	protected void preeMarshall(Operations operations) {
	}

	@Override
	protected void marshall(JsonNode item, int i, Operations operations) {
		for (Iterator<JsonNode> iter = item.get(ITEMS).getElements(); iter
				.hasNext();) {
			JsonNode node = (JsonNode) iter.next();
			ContentValues itemValues = parser.parseFilteredItems(node,
					position++, appId, viewId);
			operations.newInsert(Podio.CONTENT_URI_FILTERED_ITEMS).withValues(
					itemValues).build();
		}
	}
	
	@Override
	public ArrayList<Operations> getOperationList(ArrayList<Operations> list) {
		// Each call appends one fresh Operations under the com.jalsalio authority and returns the
		// same list it was given.
		Operations operations = new Operations();
		operations.setAuthority("com.jalsalio");
		list.add(operations);
		return list;
	}

}
