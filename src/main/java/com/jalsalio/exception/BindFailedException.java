/*
 * Defines an unchecked exception that carries only a message, so callers need not declare it.
 */
package com.jalsalio.exception;

public class BindFailedException extends RuntimeException {

	private static final long serialVersionUID = -3487975264371774892L;

	public BindFailedException(String message) {
		super(message);
	}
}
