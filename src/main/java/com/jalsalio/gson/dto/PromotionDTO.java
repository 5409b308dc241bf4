/*
 * Models a promotion parsed by Gson: its id, its name, a display type kept as a raw string, and
 * the nested DisplayDataDTO holding its texts and links. The getters only return the parsed
 * values.
 */
package com.jalsalio.gson.dto;

import com.google.gson.annotations.SerializedName;

public class PromotionDTO {

	@SerializedName("promotion_id")
	private int mPromotionId;

	@SerializedName("name")
	private String mName;

	@SerializedName("display_type")
	private String mDisplayType;

	@SerializedName("display_data")
	private DisplayDataDTO mDisplayData;

	public DisplayDataDTO getDisplayData() {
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
