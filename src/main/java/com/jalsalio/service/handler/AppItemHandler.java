package com.jalsalio.service.handler;

import android.content.ContentValues;

import com.jalsalio.rest.Podio;


import org.codehaus.jackson.JsonNode;

/**
 * Stores the item in the response as the row keyed by the item id; the row is removed when the
 * item is gone.
 */
public class AppItemHandler extends PodioRequestHandler {

	private final int itemId;
	private int operationSizeBefore;

	public AppItemHandler(int itemId) {
		this.itemId = itemId;
	}

	@Override
	public void preLoop(JsonNode rootNode, Operations operations) {
		// Only a null response deletes the row. parse returns before preLoop on null, so this runs
		// only when preLoop is called directly.
		if (rootNode == null) {
			String where = "_id=?";
			String[] whereParams = new String[] { Integer.toString(itemId) };
			context.getContentResolver().delete(Podio.CONTENT_URI_ITEM, where,
					whereParams);
		}
	}

	@Override
	protected void preeMarshall(Operations operations) {
		// This is recorded just before addComments, so the difference taken in marshall counts the
		// comment inserts of this item.
		operationSizeBefore = operations.size();
	}

	@Override
	protected void marshall(JsonNode item, int position, Operations operations) {
		// If the size was 3 before and 8 now, the item had 5 comments queued.
		int commentCount = operations.size() - operationSizeBefore;
		ContentValues values = parser.parseAppItems(item, commentCount);
		// The key is the id given to the constructor, not a value read from the response.
		values.put("_id", itemId);
		operations.newInsert(Podio.CONTENT_URI_ITEM).withValues(values).build();
	}

}
