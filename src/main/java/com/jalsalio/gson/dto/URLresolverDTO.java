/*
 * Holds a resolved URL as Gson reads it from the type, id, title and data keys, exposed as
 * getRefType, getRefId, getTitle and getData.
 */
package com.jalsalio.gson.dto;

import com.google.gson.annotations.SerializedName;

public class URLresolverDTO {

	@SerializedName("type")
	private String mRefType;

	@SerializedName("id")
	private int mRefId;

	@SerializedName("title")
	private String mTitle;

	@SerializedName("data")
	private DataDTO mData;

	public String getRefType() {
		return mRefType;
	}

	public int getRefId() {
		return mRefId;
	}

	public String getTitle() {
		return mTitle;
	}

	public DataDTO getData() {
		return mData;
	}
}
