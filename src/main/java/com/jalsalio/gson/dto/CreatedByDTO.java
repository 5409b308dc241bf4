/*
 * Holds a creator as Gson reads it from the type, id, name and avatar keys; getUserId returns the
 * id key.
 */
package com.jalsalio.gson.dto;

import com.google.gson.annotations.SerializedName;

public class CreatedByDTO {

	@SerializedName("type")
	private String mType;

	@SerializedName("id")
	private int mId;

	@SerializedName("name")
	private String mName;

	@SerializedName("avatar")
	private int mAvatarId;

	public int getAvatarId() {
		return mAvatarId;
	}

	public String getName() {
		return mName;
	}

	public String getType() {
		return mType;
	}

	public int getUserId() {
		return mId;
	}
}
