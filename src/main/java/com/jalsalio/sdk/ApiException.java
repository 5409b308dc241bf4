package com.jalsalio.sdk;

import java.util.Map;

/**
 * An answer of the API server with a status code of 400 or more.
 */
public class ApiException extends PodioError {

	private static final long serialVersionUID = 1L;

	private final int statusCode;

	public ApiException(String url, String queryString, String method, int statusCode, ApiError error, String sourceJson) {
		super(url, queryString, method, error, sourceJson);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public boolean hasErrorParameter(String name) {
		Map<String, Object> parameters = getApiError().getErrorParameters();
		// False when there are no parameters or the value is null.
		return parameters != null && parameters.get(name) != null;
	}

	public String getErrorParameter(String name) {
		Map<String, Object> parameters = getApiError().getErrorParameters();
		Object value = parameters != null ? parameters.get(name) : null;
		// Values that are not strings are turned into text; for example, 42 becomes "42".
		return value != null ? String.valueOf(value) : null;
	}

	/**
	 * The access token was refused and could not be renewed.
	 */
	public boolean isAuthError() {
		// Either a 401 status or the error code invalid_token counts.
		return statusCode == 401 || "invalid_token".equals(getError());
	}

	/**
	 * The sign-in needs a second factor: error "unauthorized" with an error detail starting with "mfa".
	 */
	public boolean isMFAError() {
		String detail = getErrorDetail();
		return "unauthorized".equals(getError()) && detail != null && detail.startsWith("mfa");
	}

	/**
	 * Errors whose code starts with "voting."; isQuestionError does the same for "question.".
	 */
	public boolean isVotingError() {
		String error = getError();
		return error != null && error.startsWith("voting.");
	}

	public boolean isQuestionError() {
		String error = getError();
		return error != null && error.startsWith("question.");
	}

}
