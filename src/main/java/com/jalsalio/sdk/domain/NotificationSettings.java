package com.jalsalio.sdk.domain;

/**
 * The user's notification settings as the API returns them: which kinds of events are pushed to
 * the mobile app, and whether pushing is on at all.
 */
public class NotificationSettings {

	/**
	 * A setting the API leaves out reads as off, including push_notification.
	 */
	private Boolean message, reminder, space, subscription, reference, meeting, push_notification;

	public boolean isMessageEnabled() {
		return message != null && message;
	}

	public boolean isReminderEnabled() {
		return reminder != null && reminder;
	}

	public boolean isSpaceEnabled() {
		return space != null && space;
	}

	public boolean isSubscriptionEnabled() {
		return subscription != null && subscription;
	}

	public boolean isReferenceEnabled() {
		return reference != null && reference;
	}

	public boolean isMeetingUpdateEnabled() {
		return meeting != null && meeting;
	}

	public boolean isPushNotificationEnabled() {
		return push_notification != null && push_notification;
	}

}
