/*
 * Creates the package-restricted intents that the notification code hands to a cleaner service.
 * Some are wrapped in PendingIntent.getService for dismiss and mark-as-read actions, and some are
 * started directly to prune notifications. Intents for one group carry that group's enum ID in
 * NOTIFICATION_TYPE_EXTRA; the clear-all and prune-all intents carry no extra.
 */
package com.jalsalio.gcm.notifications;

import android.content.Intent;

public class PushNotificationCleanerIntentBuilder {
	public static final String CONVERSATION_ACTION = "com.jalsalio.intent.action.CLEAR_CONVERSATION_NOTIFICATION";
	public static final String DEFAULT_ACTION = "com.jalsalio.intent.action.CLEAR_DEFAULT_NOTIFICATION";
	public static final String CLEAR_ALL_GROUPS = "com.jalsalio.intent.action.CLEAR_ALL_GROUPS";
	/**
	 * Holds an int from SupportedPodioPushNotifications.getID().
	 */
	public static final String NOTIFICATION_TYPE_EXTRA = "com.jalsalio.intent.extra.NOTIFICATION_TYPE";
	public static final String CLEAR_AND_MARK_AS_READ_ACTION = "com.jalsalio.intent.action.CLEAR_AND_MARK_ALL_IN_GROUP_AS_READ";
	public static final String UPDATE_AND_PRUNE_OLD_NOTIFICATIONS_ACTION = "com.jalsalio.intent.action.UPDATE_AND_PRUNE_OLD_NOTIFICATIONS";

	public static Intent buildClearAllGroupsIntent() {
		// setPackage limits delivery to components in the com.jalsalio package.
		return new Intent(CLEAR_ALL_GROUPS).setPackage("com.jalsalio");
	}
	
	public static Intent buildClearConversationsGroupIntent() {
		return new Intent(CONVERSATION_ACTION).setPackage("com.jalsalio");
	}
	
	public static Intent buildClearDefaultGroupIntent() {
		return new Intent(DEFAULT_ACTION).setPackage("com.jalsalio");
	}
	
	public static Intent buildClearGroupAndMarkAsReadIntent(SupportedPodioPushNotifications type) {
		Intent intent = new Intent(CLEAR_AND_MARK_AS_READ_ACTION).setPackage("com.jalsalio");
		intent.putExtra(NOTIFICATION_TYPE_EXTRA, type.getID());
		return intent;
	}
	
	/**
	 * Carries no type extra, unlike the two per-type prune builders below.
	 */
	public static Intent buildPruneAllNotificationsIntent() {
		return new Intent(UPDATE_AND_PRUNE_OLD_NOTIFICATIONS_ACTION).setPackage("com.jalsalio");
	}
	
	public static Intent buildPruneConversationsNotificationsIntent() {
		Intent intent = new Intent(UPDATE_AND_PRUNE_OLD_NOTIFICATIONS_ACTION).setPackage("com.jalsalio");
		intent.putExtra(NOTIFICATION_TYPE_EXTRA, SupportedPodioPushNotifications.CONVERSATION.getID());
		return intent;
	}
	
	public static Intent buildPruneDefaultNotificationsIntent() {
		Intent intent = new Intent(UPDATE_AND_PRUNE_OLD_NOTIFICATIONS_ACTION).setPackage("com.jalsalio");
		intent.putExtra(NOTIFICATION_TYPE_EXTRA, SupportedPodioPushNotifications.DEFAULT.getID());
		return intent;
	}
}
