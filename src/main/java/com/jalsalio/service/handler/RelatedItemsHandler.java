/*
 * Keeps the references of one item as a single row: preLoop deletes the item's row and, when a
 * response is present, queues one insert parsed from the whole response, so marshall has nothing
 * left to add.
 */
package com.jalsalio.service.handler;

import com.jalsalio.rest.Podio;


import org.codehaus.jackson.JsonNode;

/**
 * Replaces the stored references of one item with the whole response, kept as one row.
 */
public class RelatedItemsHandler extends PodioRequestHandler {

	private final int itemId;

	public RelatedItemsHandler(int itemId) {
		this.itemId = itemId;
	}

	@Override
	public void preLoop(JsonNode rootNode, Operations operations) {
		String where = "item_id=?";
		String[] whereParams = new String[] { Integer.toString(itemId) };
		context.getContentResolver().delete(Podio.CONTENT_URI_RELATED_ITEMS, where,
				whereParams);

		if (rootNode != null) {
			operations.newInsert(Podio.CONTENT_URI_RELATED_ITEMS)
					.withValues(parser.parseRelatedItems(itemId, rootNode)).build();
		}
	}

	@Override
	protected void marshall(JsonNode item, int position, Operations operations) {
	}

}
