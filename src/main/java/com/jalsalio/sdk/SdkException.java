/*
 * Unchecked base exception of the SDK, with constructors for a message, a cause, or both.
 */
package com.jalsalio.sdk;

public class SdkException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SdkException(String message) {
		super(message);
	}

	public SdkException(String message, Throwable cause) {
		super(message, cause);
	}

	public SdkException(Throwable cause) {
		super(cause);
	}

}
