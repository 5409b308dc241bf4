/*
 * Resolves a URL into a reference with a GET that carries the url as a query parameter. It
 * searches references by POSTing the given query object to reference/search/.
 */
package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.domain.Reference;
import com.jalsalio.sdk.domain.reference.Reference2;

public class ReferenceProvider extends Provider {

	public ApiRequest<Reference> resolveURL(String url) {
		return get(new Filter("reference/resolve").addQueryParameter("url", url), Reference.class);
	}

	/**
	 * @param query a Reference2.ReferenceLimit, sent as it is
	 */
	public ApiRequest<Reference2[]> referenceSearch(Object query) {
		return post(new Filter("reference/search").endWithSlash(), query, Reference2[].class);
	}

}
