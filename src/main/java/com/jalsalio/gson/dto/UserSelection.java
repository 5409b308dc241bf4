/*
 * Pairs a user read from "user" with a local selected flag that callers toggle through
 * setSelected.
 */
package com.jalsalio.gson.dto;

import com.google.gson.annotations.SerializedName;

public class UserSelection {

	@SerializedName("user")
	private UserReference mUser;

	private boolean mSelected;

	public boolean getSelected() {
		return mSelected;
	}

	public UserReference getUser() {
		return mUser;
	}

	public void setSelected(boolean selected) {
		mSelected = selected;
	}
}
