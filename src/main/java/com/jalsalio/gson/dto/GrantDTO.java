/*
 * Models a grant parsed by Gson: a numeric id, a nested reference, a message, a creation time kept
 * as an unparsed string, and a nested creator. The getters return the field references themselves,
 * so changes made through a returned object reach this grant.
 */
package com.jalsalio.gson.dto;

import com.google.gson.annotations.SerializedName;

public class GrantDTO {
	
	@SerializedName("grant_id")
	private long mGrantId;
	
	@SerializedName("ref")
	private ReferenceDTO mRef;
	
	@SerializedName("message")
	private String mMessage;
	
	@SerializedName("created_on")
	private String mCreatedOn;
	
	@SerializedName("created_by")
	private CreatedByDTO mCreatedBy;

	public CreatedByDTO getCreatedBy() {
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
	
	public ReferenceDTO getRef() {
		return mRef;
	}
}
