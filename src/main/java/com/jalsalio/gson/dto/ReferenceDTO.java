/*
 * Holds a reference as Gson reads it from the type, title and data keys, where data is parsed into
 * the SDK's Data type.
 */
package com.jalsalio.gson.dto;

import com.google.gson.annotations.SerializedName;
import com.jalsalio.sdk.domain.Data;

public class ReferenceDTO {

	@SerializedName("type")
	private String mType;

	@SerializedName("title")
	private String mTitle;

	@SerializedName("data")
	private Data mData;

	public String getType() {
		return mType;
	}

	public String getTitle() {
		return mTitle;
	}

	public Data getData() {
		return mData;
	}
}
