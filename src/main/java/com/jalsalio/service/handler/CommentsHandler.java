package com.jalsalio.service.handler;

import android.content.ContentValues;

import com.jalsalio.rest.Podio;


import org.codehaus.jackson.JsonNode;

/**
 * Stores the comments of one reference; a list of comments replaces the stored ones, a single
 * comment is added to them.
 */
public class CommentsHandler extends PodioRequestHandler {

	private final String refType;
	private final int refId;

	public CommentsHandler(String refType, int refId) {
		this.refType = refType;
		this.refId = refId;
	}

	@Override
	public void preLoop(JsonNode rootNode, Operations operations) {
		// A list or a null response replaces the stored comments; a single object is only added.
		// Without refType nothing is deleted.
		if ((rootNode == null || rootNode.isArray()) && refType != null) {
			String where = "ref_type=? AND ref_id=?";
			String[] whereParams = new String[] { refType, Integer.toString(refId) };
			context.getContentResolver().delete(Podio.CONTENT_URI_COMMENTS_V2,
					where, whereParams);
		}
	}

	@Override
	protected void marshall(JsonNode comment, int position, Operations operations) {
		ContentValues values = parser.parseComment(comment);
		operations.newInsert(Podio.CONTENT_URI_COMMENTS_V2).withValues(values)
				.build();
	}

}
