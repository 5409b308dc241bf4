/*
 * Holds an organization as Gson reads it from the org_id and name keys.
 */
package com.jalsalio.gson.dto;

import com.google.gson.annotations.SerializedName;

public class OrgDTO {

	@SerializedName("org_id")
	private int mOrgId;

	@SerializedName("name")
	private String mName;

	public int getOrgId() {
		return mOrgId;
	}

	public String getName() {
		return mName;
	}
}
