package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.Filter;

/**
 * Reads the views of an app into the array type V.
 */
public class ViewProvider<V> extends Provider {

	private final Class<V> type;

	public ViewProvider(Class<V> type) {
		this.type = type;
	}

	public ApiRequest<V> getAllViews(long appId) {
		// The path becomes view/app/{appId}/ and the response is read as the array type given to
		// the constructor.
		return get(new Filter("view/app").addPathSegment(appId).endWithSlash(), type);
	}

}
