/*
 * Checked exception that only carries a message given by the caller.
 */
package com.jalsalio.activity.builders;

public class BuildAppIntentException extends Exception {

	private static final long serialVersionUID = 4698232228033427557L;

	public BuildAppIntentException(String errorMessage) {
		super(errorMessage);
	}
}
