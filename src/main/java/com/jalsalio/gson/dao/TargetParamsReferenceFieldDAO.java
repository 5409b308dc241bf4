/*
 * Item-field target parameters that also carry the AppDTO list given at construction. The list is
 * stored and returned as the same reference.
 */
package com.jalsalio.gson.dao;

import com.jalsalio.gson.dto.AppDTO;

import java.util.List;

public class TargetParamsReferenceFieldDAO extends TargetParamsItemFieldDAO {

	private List<AppDTO> mApps;

	public TargetParamsReferenceFieldDAO(String target, int fieldId, boolean allowEmailAssign, List<AppDTO> apps) {
		super(target, fieldId, allowEmailAssign);
		mApps = apps;
	}

	public List<AppDTO> getApps() {
		return mApps;
	}
}
