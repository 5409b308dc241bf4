/*
 * Reads who liked an object, and likes or unlikes it. Liking POSTs value 1 and unliking DELETEs at
 * the same rating/{type}/{id}/like path. The like helper builds that path for both, so the two
 * stay in step.
 */
package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.domain.LikeResult;
import com.jalsalio.sdk.domain.ObjectType;
import com.jalsalio.sdk.domain.UserProfile;

import java.util.Collections;

public class RatingProvider extends Provider {

	public ApiRequest<UserProfile[]> getWhoLikedAnObject(ObjectType type, long id) {
		return get(new Filter("rating").addPathSegment(type.name()).addPathSegment(id).addPathSegment("liked_by").endWithSlash(), UserProfile[].class);
	}

	public ApiRequest<LikeResult> createLike(ObjectType type, long id) {
		return post(like(type, id), Collections.singletonMap("value", 1), LikeResult.class);
	}

	public ApiRequest<Void> createUnlike(ObjectType type, long id) {
		return delete(like(type, id));
	}

	/**
	 * The type enters the path by its enum name, e.g. a type named item with id 5 gives
	 * rating/item/5/like.
	 */
	private static Filter like(ObjectType type, long id) {
		return new Filter("rating").addPathSegment(type.name()).addPathSegment(id).addPathSegment("like");
	}

}
