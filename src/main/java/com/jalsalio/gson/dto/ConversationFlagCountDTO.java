/*
 * Exposes the "value" JSON key as a CountDTO count, which stays 0 when the key is absent.
 */
package com.jalsalio.gson.dto;

import com.google.gson.annotations.SerializedName;

public class ConversationFlagCountDTO implements CountDTO {

	@SerializedName("value")
	private int flagCount = 0;
	
	@Override
	public int getCount() {
		return flagCount;
	}
}
