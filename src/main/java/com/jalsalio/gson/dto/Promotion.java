/*
 * A promotion record with an id, a name, a display type string and nested display data, all read
 * by Gson from the annotated keys and exposed through getters.
 */
package com.jalsalio.gson.dto;

import com.google.gson.annotations.SerializedName;

public class Promotion {

	@SerializedName("promotion_id")
	private int mPromotionId;

	@SerializedName("name")
	private String mName;

	@SerializedName("display_type")
	private String mDisplayType;

	@SerializedName("display_data")
	private PromotionData mDisplayData;

	public PromotionData getDisplayData() {
		return mDisplayData;
	}

	public String getDisplayType() {
		return mDisplayType;
	}

	public String getName() {
		return mName;
	}

	public int getPromotionId() {
		return mPromotionId;
	}

}
