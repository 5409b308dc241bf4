/*
 * Fetches one space by id with a GET on space/{id}, read as a Space3.
 */
package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.domain.Space3;

public class SpaceProvider extends Provider {

	public ApiRequest<Space3> getSuperSpace(long spaceId) {
		return get(new Filter("space").addPathSegment(spaceId), Space3.class);
	}

}
