/*
 * Looks up addresses that match free text with a GET on location/lookup/, which carries the text
 * as the query parameter.
 */
package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.domain.Address;

public class LocationProvider extends Provider {

	public ApiRequest<Address[]> lookupAddress(String query) {
		return get(new Filter("location/lookup").endWithSlash().addQueryParameter("query", query), Address[].class);
	}

}
