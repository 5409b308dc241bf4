/*
 * Callback receiving a built Notification together with its integer id.
 */
package com.jalsalio.gcm.notifications;

import android.app.Notification;

public interface OnNotificationCreationListener {
	void onNotificationCreated(Notification notification, int notificationId);
}
