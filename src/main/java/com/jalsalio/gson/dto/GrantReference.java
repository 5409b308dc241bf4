/*
 * Holds a reference as Gson reads it from the type, title and data keys, where data is parsed into
 * ReferenceData.
 */
package com.jalsalio.gson.dto;

import com.google.gson.annotations.SerializedName;

public class GrantReference {

	@SerializedName("type")
	private String mType;

	@SerializedName("title")
	private String mTitle;

	@SerializedName("data")
	private ReferenceData mData;

	public String getType() {
		return mType;
	}

	public String getTitle() {
		return mTitle;
	}

	public ReferenceData getData() {
		return mData;
	}
}
