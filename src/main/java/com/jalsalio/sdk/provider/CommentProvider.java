package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.domain.CommentDto;
import com.jalsalio.sdk.domain.ObjectType;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommentProvider extends Provider {

	/**
	 * @param alertInvite whether the query carries alert_invite=true, so that a mention of a user
	 *            outside the workspace fails with a SpaceInviteException
	 */
	public ApiRequest<CommentDto> createComment(ObjectType type, long id, String text, long[] fileIds, boolean alertInvite) {
		// A LinkedHashMap keeps the keys in the JSON in this order, value then file_ids.
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("value", text);
		// Null becomes an empty array, so file_ids is always sent as a list.
		body.put("file_ids", fileIds != null ? fileIds : new long[0]);
		// The object type goes into the path under its enum constant name.
		Filter target = new Filter("comment").addPathSegment(type.name()).addPathSegment(id).endWithSlash()
				.addQueryParameter("alert_invite", alertInvite ? Boolean.TRUE : null);
		return post(target, body, CommentDto.class);
	}

	public ApiRequest<CommentDto> getComment(long commentId) {
		return get(new Filter("comment").addPathSegment(commentId), CommentDto.class);
	}

}
