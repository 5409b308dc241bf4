/*
 * Registers and unregisters a device token for mobile push. Registering POSTs a map with type
 * android and the token to mobile/push/, and unregistering DELETEs mobile/push/android/{token}.
 */
package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.Filter;

import java.util.LinkedHashMap;
import java.util.Map;

public class PushProvider extends Provider {

	public ApiRequest<Void> registerForMobilePush(String registrationId) {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("type", "android");
		body.put("token", registrationId);
		return post(new Filter("mobile/push").endWithSlash(), body, Void.class);
	}

	public ApiRequest<Void> unRegisterForMobilePush(String registrationId) {
		return delete(new Filter("mobile/push/android").addPathSegment(registrationId));
	}

}
