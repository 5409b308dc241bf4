/*
 * send throws this on a ConnectException; the message is the cause's message, or null when there
 * is no cause.
 */
package com.jalsalio.sdk;

public class ServerUnavailableException extends PodioException {

	private static final long serialVersionUID = 1L;

	public ServerUnavailableException(Throwable cause) {
		super(cause != null ? cause.getMessage() : null, cause);
	}

}
