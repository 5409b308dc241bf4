/*
 * An SDK exception that takes its message from its cause, or null without one.
 */
package com.jalsalio.sdk;

public class NoNetworkException extends PodioException {

	private static final long serialVersionUID = 1L;

	public NoNetworkException(Throwable cause) {
		super(cause != null ? cause.getMessage() : null, cause);
	}

}
