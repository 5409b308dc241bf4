/*
 * Checked exception holding nothing except the error message passed in.
 */
package com.jalsalio.activity.builders;

public class BuildSpaceIntentException extends Exception {

	private static final long serialVersionUID = 4698232228033427557L;

	public BuildSpaceIntentException(String errorMessage) {
		super(errorMessage);
	}
}
