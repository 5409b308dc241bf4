/*
 * Fetches the organizations as an array with a single GET on org/.
 */
package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.domain.Organization;

public class OrganizationProvider extends Provider {

	public ApiRequest<Organization[]> getAll() {
		return get(new Filter("org").endWithSlash(), Organization[].class);
	}

}
