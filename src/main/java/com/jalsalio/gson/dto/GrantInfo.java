/*
 * A read-only grant record that Gson fills from "message", "created_on", "ref", "grant_id" and
 * "created_by"; it has no setters.
 */
package com.jalsalio.gson.dto;

import com.google.gson.annotations.SerializedName;

public class GrantInfo {

	@SerializedName("message")
	private String mMessage;

	/**
	 * Kept as the raw JSON string; no date parsing happens here.
	 */
	@SerializedName("created_on")
	private String mCreatedOn;

	@SerializedName("ref")
	private GrantReference mRef;

	@SerializedName("grant_id")
	private long mGrantId;

	@SerializedName("created_by")
	private Creator mCreatedBy;

	public Creator getCreatedBy() {
		return mCreatedBy;
	}

	public String getCreatedOn() {
		return mCreatedOn;
	}

	public long getGrantId() {
		return mGrantId;
	}

	public String getMessage() {
		return mMessage;
	}

	public GrantReference getRef() {
		return mRef;
	}

}
