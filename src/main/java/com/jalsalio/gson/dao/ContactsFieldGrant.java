/*
 * A field grant with one extra flag, set at construction, that says whether space contacts are
 * supported.
 */
package com.jalsalio.gson.dao;

public class ContactsFieldGrant extends FieldGrant {
	private boolean mSupportsSpaceContacts;

	public ContactsFieldGrant(String target, int fieldId, boolean allowEmailAssign, boolean supportsSpaceContacts) {
		super(target, fieldId, allowEmailAssign);
		mSupportsSpaceContacts = supportsSpaceContacts;
	}

	public boolean getSupportsSpaceContacts() {
		return mSupportsSpaceContacts;
	}
}
