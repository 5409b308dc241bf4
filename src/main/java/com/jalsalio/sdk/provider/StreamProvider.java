/*
 * Reads activity streams from v3 paths. It can return a page of the global stream or of one space,
 * with limit and offset as query parameters, or one stream object by type name and id.
 */
package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.domain.ObjectType;
import models.StreamObject;

public class StreamProvider extends Provider {

	public ApiRequest<StreamObject[]> getGlobalStream(int limit, int offset) {
		return get(new Filter("stream/v3").endWithSlash().addQueryParameter("limit", limit).addQueryParameter("offset", offset), StreamObject[].class);
	}

	public ApiRequest<StreamObject[]> getSpaceStream(long spaceId, int limit, int offset) {
		return get(new Filter("stream/space").addPathSegment(spaceId).addPathSegment("v3").endWithSlash()
				.addQueryParameter("limit", limit).addQueryParameter("offset", offset), StreamObject[].class);
	}

	public ApiRequest<StreamObject> getStreamObject(ObjectType type, long id) {
		// Here v3 comes after the type and id, while for the space stream it comes after the space
		// id.
		return get(new Filter("stream").addPathSegment(type.name()).addPathSegment(id).addPathSegment("v3"), StreamObject.class);
	}

}
