package com.jalsalio.auth;

import android.content.Context;
import android.text.TextUtils;

import com.jalsalio.R;
import com.jalsalio.sdk.ApiException;

/**
 * Picks the message shown for a failed sign-in request.
 */
public class AuthErrorResolver {

	private final ApiException exception;

	public AuthErrorResolver(ApiException exception) {
		this.exception = exception;
	}

	/**
	 * The server's description when it sent one, else a generic message.
	 */
	public String resolveMessage(Context context) {
		// A null exception, or a description that is null or empty, falls back to the generic
		// message.
		String description = exception == null ? null : exception.getErrorDescription();
		if (!TextUtils.isEmpty(description)) {
			return description;
		}
		return context.getString(R.string.something_went_wrong);
	}
}
