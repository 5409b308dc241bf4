/*
 * Item-field target parameters with an extra space-contacts flag. Unlike the parent's fields, this
 * flag carries no Gson annotations.
 */
package com.jalsalio.gson.dao;

public class TargetParamsContactItemFieldDAO extends TargetParamsItemFieldDAO {

	private boolean mSupportsSpaceContacts;

	public TargetParamsContactItemFieldDAO(String target, int fieldId, boolean allowEmailAssign, boolean supportsSpaceContacts) {
		super(target, fieldId, allowEmailAssign);
		mSupportsSpaceContacts = supportsSpaceContacts;
	}

	public boolean getSupportsSpaceContacts() {
		return mSupportsSpaceContacts;
	}
}
