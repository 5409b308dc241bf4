/*
 * Unchecked SDK exception with a message and, through the second constructor, a cause.
 */
package com.jalsalio.sdk;

public class PodioException extends SdkException {

	private static final long serialVersionUID = 1L;

	public PodioException(String message) {
		super(message);
	}

	public PodioException(String message, Throwable cause) {
		super(message, cause);
	}

}
