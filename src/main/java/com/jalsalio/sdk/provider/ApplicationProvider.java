package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.Filter;

/**
 * Reads an app's definition into the type A.
 */
public class ApplicationProvider<A> extends Provider {

	/**
	 * The class the answer is decoded into.
	 */
	private final Class<A> type;

	public ApplicationProvider(Class<A> type) {
		this.type = type;
	}

	/**
	 * No trailing slash and no view parameter.
	 */
	public ApiRequest<A> get(long appId) {
		return get(new Filter("app").addPathSegment(appId), type);
	}

	/**
	 * @param view the detail of the answer, for example "space"
	 */
	public ApiRequest<A> get(long appId, String view) {
		// The view goes in the query; the path is the same as without it.
		return get(new Filter("app").addPathSegment(appId).addQueryParameter("view", view), type);
	}

}
