/*
 * Reports that a push notification was opened by POSTing to mobile/push/opened. The body is either
 * a map of the given type and id, or the push payload itself.
 */
package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.domain.PushNotification;

import java.util.LinkedHashMap;
import java.util.Map;

public class SuperDevicesProvider extends Provider {

	public ApiRequest<Void> markPushAsOpened(String type, long id) {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("type", type);
		body.put("id", id);
		return post(new Filter("mobile/push/opened"), body, Void.class);
	}

	/**
	 * Sends the push payload as it came.
	 */
	public ApiRequest<Void> markPushAsOpened(PushNotification payload) {
		return post(new Filter("mobile/push/opened"), payload, Void.class);
	}

}
