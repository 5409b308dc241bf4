/*
 * Lists the three inbox filters; toString returns the lowercase name given to each constant rather
 * than the constant's name.
 */
package com.jalsalio.mvvm.notifications.inbox;

public enum NotificationFilter {

	ALL_MY_NOTIFICATIONS("all_notifications"),
	MY_UNREAD_NOTIFICATIONS("my_read_notifications"),
	AT_ME_NOTIFICATIONS("at_me_notifications");

	@Override
	public String toString() {
		return filterName;
	}

	private String filterName;

	private NotificationFilter(String name) {
		filterName = name;
	}
}
