/*
 * Sends a DELETE to grant/{type name}/{object id}/{user id}, which removes that user's grant on
 * the object.
 */
package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.domain.ObjectType;

public class GrantProvider extends Provider {

	public ApiRequest<Void> removeGrant(ObjectType type, long id, long userId) {
		return delete(new Filter("grant").addPathSegment(type.name()).addPathSegment(id).addPathSegment(userId));
	}

}
