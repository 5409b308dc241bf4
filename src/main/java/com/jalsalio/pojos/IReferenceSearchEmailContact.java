/*
 * Reference search entry that also exposes an email address.
 */
package com.jalsalio.pojos;

public interface IReferenceSearchEmailContact extends IReferenceSearch {

	public String getEmail();
}
