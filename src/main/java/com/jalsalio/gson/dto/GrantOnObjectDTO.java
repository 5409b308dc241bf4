/*
 * Pairs a user parsed from the "user" key with a selection flag that starts false and that callers
 * toggle with setSelected.
 */
package com.jalsalio.gson.dto;

import com.google.gson.annotations.SerializedName;

public class GrantOnObjectDTO {
	@SerializedName("user")
	private UserDTO mUser;
	
	private boolean mSelected;
	
	public boolean getSelected(){
		return mSelected;
	}
	
	public UserDTO getUser() {
		return mUser;
	}
	
	public void setSelected(boolean selected){
		mSelected = selected;
	}
}
