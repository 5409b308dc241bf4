/*
 * send throws this on a SocketTimeoutException; the message is copied from the cause, or null
 * without one.
 */
package com.jalsalio.sdk;

public class TimeoutException extends PodioException {

	private static final long serialVersionUID = 1L;

	public TimeoutException(Throwable cause) {
		super(cause != null ? cause.getMessage() : null, cause);
	}

}
