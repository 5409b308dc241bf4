/*
 * A read-only organization record with status, name and id, filled by Gson from "status", "name"
 * and "org_id".
 */
package com.jalsalio.gson.dto;

import com.google.gson.annotations.SerializedName;

public class OrganizationInfo {

	@SerializedName("status")
	private String mStatus;

	@SerializedName("name")
	private String mName;

	@SerializedName("org_id")
	private int mOrgId;

	public String getName() {
		return mName;
	}

	public int getOrgId() {
		return mOrgId;
	}

	public String getStatus() {
		return mStatus;
	}
}
