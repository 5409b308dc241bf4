/*
 * Caches the stream objects of an organization or space, queuing one insert per object along with
 * the number of comment inserts queued for it. clearDBBeforeInsert must be set before parse for
 * preLoop to drop the stream's stored rows first.
 */
package com.jalsalio.service.handler;

import android.content.ContentValues;

import com.jalsalio.rest.Podio;


import org.codehaus.jackson.JsonNode;

/**
 * Stores the stream objects of an organization (content type 0) or a space (any other type);
 * with clearDBBeforeInsert set, a response replaces the stored objects of that stream.
 */
public class StreamItemHandler extends PodioRequestHandler {

	private final int contentType;
	private final int apiId;
	private boolean clearDBBeforeInsert;
	private int operationSizeBefore;

	public StreamItemHandler(int contentType, int apiId) {
		this.contentType = contentType;
		this.apiId = apiId;
		this.clearDBBeforeInsert = false;
	}

	public void clearDBBeforeInsert(boolean clearDBBeforeInsert) {
		this.clearDBBeforeInsert = clearDBBeforeInsert;
	}

	@Override
	public void preLoop(JsonNode rootNode, Operations operations) {
		if (rootNode == null || clearDBBeforeInsert) {
			String where = null;
			String[] whereParams = null;
			// With apiId 0 or less, where stays null and the delete covers the whole stream table
			// rather than one org or space.
			if (apiId > 0) {
				if (contentType == 0) {
					where = "org_id=?";
				} else {
					where = "space_id=?";
				}
				whereParams = new String[] { Integer.toString(apiId) };
			}
			context.getContentResolver().delete(Podio.CONTENT_URI_STREAM_OBJECT,
					where, whereParams);
		}
	}

	@Override
	protected void preeMarshall(Operations operations) {
		operationSizeBefore = operations.size();
	}

	@Override
	protected void marshall(JsonNode streamObject, int position, Operations operations) {
		// preeMarshall records the size before addComments queues this object's comments, so the
		// difference is their count: size 5 before, 3 comments queued, 8 now, gives 3.
		int commentCount = operations.size() - operationSizeBefore;
		ContentValues values = parser.parseStreamObject(streamObject, commentCount);
		operations.newInsert(Podio.CONTENT_URI_STREAM_OBJECT).withValues(values)
				.build();
	}

}
