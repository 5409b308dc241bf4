/*
 * Turns each call into the client's request method with an HTTP method, a target, a body and an
 * answer type. GET and DELETE always pass a null body, and DELETE always expects Void.
 */
package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.RestClient;

/**
 * Base of the providers: each sends its requests through one client, the shared default client
 * unless another is set.
 */
public abstract class Provider {

	/**
	 * Volatile, so a client set on one thread is seen by requests built on another. Null falls
	 * back to the default client.
	 */
	private volatile RestClient client;

	public void setClient(RestClient client) {
		this.client = client;
	}

	protected RestClient getClient() {
		// Read once into a local, so the null check and the returned value see the same client.
		RestClient current = client;
		return current != null ? current : RestClient.getDefault();
	}

	protected <T> ApiRequest<T> get(Filter target, Class<T> type) {
		return getClient().request(Request.Method.GET, target, null, type);
	}

	protected <T> ApiRequest<T> post(Filter target, Object body, Class<T> type) {
		return getClient().request(Request.Method.POST, target, body, type);
	}

	protected <T> ApiRequest<T> put(Filter target, Object body, Class<T> type) {
		return getClient().request(Request.Method.PUT, target, body, type);
	}

	protected ApiRequest<Void> delete(Filter target) {
		return getClient().request(Request.Method.DELETE, target, null, Void.class);
	}

}
