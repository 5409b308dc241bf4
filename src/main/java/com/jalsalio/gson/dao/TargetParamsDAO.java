/*
 * Base target parameters: a target string and whether e-mail assignment is allowed. Both are fixed
 * at construction and exposed only through getters.
 */
package com.jalsalio.gson.dao;

public class TargetParamsDAO {

	private String mTarget;
	private boolean mAllowEmailAssign;

	public TargetParamsDAO(String target, boolean allowMailAssign) {
		this.mTarget = target;
		this.mAllowEmailAssign = allowMailAssign;
	}

	public boolean getAllowEmailAssign() {
		return mAllowEmailAssign;
	}

	public String getTarget() {
		return mTarget;
	}

}
