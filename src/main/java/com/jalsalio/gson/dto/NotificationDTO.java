/*
 * Holds the notification id that Gson reads from "notification_id", kept as a string rather than a
 * number.
 */
package com.jalsalio.gson.dto;

import com.google.gson.annotations.SerializedName;

public class NotificationDTO {
	@SerializedName("notification_id")
	private String notificationId;
	
	public String getNotificationId() {
		return notificationId;
	}
}
