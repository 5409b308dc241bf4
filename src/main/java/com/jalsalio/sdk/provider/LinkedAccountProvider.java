/*
 * Lists linked account types with one GET on linked_account/, and passes the capability enum's
 * name as the capability query parameter.
 */
package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.domain.LinkedAccountTypes;

public class LinkedAccountProvider extends Provider {

	public ApiRequest<LinkedAccountTypes[]> getLinkedAccounts(LinkedAccountTypes.LinkedAccountType capability) {
		return get(new Filter("linked_account").endWithSlash().addQueryParameter("capability", capability.name()), LinkedAccountTypes[].class);
	}

}
