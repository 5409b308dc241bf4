/*
 * Reports the JSON "new" key as its CountDTO count, which stays 0 when the key is missing.
 */
package com.jalsalio.gson.dto;

import com.google.gson.annotations.SerializedName;

public class NotificationInboxCountDTO implements CountDTO {

	@SerializedName("new")
	private int newUnreadNotificationsCount = 0;
	
	@Override
	public int getCount() {
		return newUnreadNotificationsCount;
	}
}
