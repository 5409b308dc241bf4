package com.jalsalio.sdk;

/**
 * Thrown by {@link Request#waitForResult(long)} when the request failed (the cause) or timed out.
 */
public class RequestException extends SdkException {

	private static final long serialVersionUID = 1L;

	public RequestException(String message) {
		super(message);
	}

	/**
	 * The failure of the request becomes the cause.
	 */
	public RequestException(Throwable cause) {
		super(cause);
	}

}
