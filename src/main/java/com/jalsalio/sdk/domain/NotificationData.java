package com.jalsalio.sdk.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * The notifications about one object, grouped: the object ("context") and the notifications,
 * oldest first.
 */
public class NotificationData {

	private Notifications.Context context;
	private List<Notifications.Notification> notifications;

	public Notifications.Context getNotificationContext() {
		return context;
	}

	public List<Notifications.Notification> getNotifications() {
		// When absent, a new empty list that is not kept.
		return notifications != null ? notifications : new ArrayList<Notifications.Notification>();
	}

}
