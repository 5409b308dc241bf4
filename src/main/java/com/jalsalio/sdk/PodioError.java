/*
 * Carries a failed request's URL, query string, method, parsed API error and raw response body as
 * an unchecked exception. The error getters and doPropagate read from the stored ApiError rather
 * than from fields of their own.
 */
package com.jalsalio.sdk;

/**
 * A failed request, with the request it came from and the error body of the API server.
 */
public class PodioError extends PodioException {

	private static final long serialVersionUID = 1L;

	private final String url;
	private final String queryString;
	private final String method;
	private final ApiError error;
	private final String sourceJson;

	public PodioError(String url, String queryString, String method, ApiError error, String sourceJson) {
		// The message is the API's error description when there is one, otherwise the URL, so a
		// failure with no parsed error still names the address that failed.
		super(error != null && error.getErrorDescription() != null ? error.getErrorDescription() : url);
		this.url = url;
		this.queryString = queryString;
		this.method = method;
		// A null error becomes a new ApiError, so the delegating getters below can call it without
		// checking for null.
		this.error = error != null ? error : new ApiError();
		this.sourceJson = sourceJson;
	}

	public String getUrl() {
		return url;
	}

	public String getQueryString() {
		return queryString;
	}

	public String getMethod() {
		return method;
	}

	public String getSourceJson() {
		return sourceJson;
	}

	public String getError() {
		return error.getError();
	}

	public String getErrorDescription() {
		return error.getErrorDescription();
	}

	public String getErrorDetail() {
		return error.getErrorDetail();
	}

	public boolean doPropagate() {
		return error.doPropagate();
	}

	ApiError getApiError() {
		return error;
	}

}
