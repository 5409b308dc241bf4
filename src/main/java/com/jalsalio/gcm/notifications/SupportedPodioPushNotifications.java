/*
 * Notification groups with integer IDs used as notification ids and intent extras. getType maps
 * every id other than CONVERSATION's to DEFAULT.
 */
package com.jalsalio.gcm.notifications;

public enum SupportedPodioPushNotifications {
	CONVERSATION(1),
	ADMIN_TOOLS_GCM_TEST(0),
	DEFAULT(-1);
	
	public final static int NO_GROUP = Integer.MIN_VALUE;
	private final int ID;

	public static SupportedPodioPushNotifications getType(int id){
		return id == CONVERSATION.getID() ? CONVERSATION : DEFAULT;
	}
	
	private SupportedPodioPushNotifications(int ID) {
		this.ID = ID;
	}

	public int getID() {
		return ID;
	}
}
