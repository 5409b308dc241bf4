/*
 * Base that holds a target string and an allow-email-assignment flag, both set once in the
 * constructor and exposed only through getters.
 */
package com.jalsalio.gson.dao;

public class GrantBase {

	private String mTarget;

	private boolean mAllowEmailAssign;

	public GrantBase(String target, boolean isAllowEmailAssignment) {
		mTarget = target;
		mAllowEmailAssign = isAllowEmailAssignment;
	}

	public boolean getAllowEmailAssign() {
		return mAllowEmailAssign;
	}

	public String getTarget() {
		return mTarget;
	}

}
