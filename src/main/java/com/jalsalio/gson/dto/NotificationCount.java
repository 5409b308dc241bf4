/*
 * A Countable whose count is the JSON "new" value; the no-arg constructor starts it at zero and
 * the other constructor sets it directly.
 */
package com.jalsalio.gson.dto;

import com.google.gson.annotations.SerializedName;

public class NotificationCount implements Countable {

	@SerializedName("new")
	private int newUnreadNotificationsCount;

	public NotificationCount() {
		newUnreadNotificationsCount = 0;
	}

	public NotificationCount(final int newUnreadNotificationCount) {
		super();
		newUnreadNotificationsCount = newUnreadNotificationCount;
	}

	public int getCount() {
		return newUnreadNotificationsCount;
	}

}
