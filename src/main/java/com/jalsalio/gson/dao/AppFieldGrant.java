/*
 * A field grant that also carries a list of AppInfo, which is set in the constructor and returned
 * as is by getApps.
 */
package com.jalsalio.gson.dao;

import com.jalsalio.gson.dto.AppInfo;

import java.util.List;

/**
 * Used for Apps Ref Field grants
 */
public class AppFieldGrant extends FieldGrant {

	private List<AppInfo> mApps;

	public AppFieldGrant(String target, int fieldId, boolean isAllowEmailAssignment, List<AppInfo> apps) {
		super(target, fieldId, isAllowEmailAssignment);
		mApps = apps;
	}

	public List<AppInfo> getApps() {
		return mApps;
	}

}
