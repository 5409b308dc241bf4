package com.jalsalio.sdk.domain;

import com.jalsalio.sdk.internal.Utils;

/**
 * The push-notification options for the user. push_notification, push_notification_browser,
 * push_notification_sound, bulletin and digest are included in the settings as read-only values.
 */
public class MobileUserSettings {

	/**
	 * These are boxed so that "not set" can differ from false. The getters below turn an unset
	 * value into false.
	 */
	private Boolean 
		// Denote if 'push notifications' will be sent when the user has received `_x_`
		message = null,
		reminder = null,
		space = null,
		subscription = null,
		reference = null,
		meeting = null;

	// The options below are read-only.
	private final Boolean 
		// Denote if any `_x_` notifications will be sent to the mobile application.
		push_notification = null,

		// Denote if any `_x_` notifications will be sent to the web browser.
		push_notification_browser = null,

		// Denote if a sound is played when 'push notifications' happen.
		push_notification_sound = null,

		// Denote if any `_x_` notifications will be sent to bulletins.
		bulletin = null,

		// Denote if the user will receive a digest of notifications.
		digest = null;
	
	/**
	 * Can be used when sending an up to date MobileUserSettings class to Podio.
	 * 
	 * @param message To be or not to be push-notified when a new message has arrived.
	 * @param reminder To be or not to be push-notified when a new reminder has arrived.
	 * @param space To be or not to be push-notified when a new space notification has arrived.
	 * @param subscription To be or not to be push-notified when any changes are done to an item.
	 * @param reference To be or not to be push-notified when a new reference notification has arrived.
	 */
	public MobileUserSettings(boolean message, boolean reminder, boolean space, boolean subscription, boolean reference) {
		// The primitive arguments are autoboxed, so none of these five fields is null after this
		// constructor.
		this.message = message; 
		this.reminder = reminder; 
		this.space = space; 		
		this.subscription = subscription; 
		this.reference = reference;
	}
	
	/**
	 * As the five-flag constructor, with the choice for updates to meetings the user takes part in.
	 */
	public MobileUserSettings(boolean message, boolean reminder, boolean space, boolean subscription, boolean reference, boolean meeting) {
		this(message, reminder, space, subscription, reference);
		this.meeting = meeting;
	}

	/**
	 * The read-only values are final and start as null, so an instance built with the constructor
	 * reports false for bulletin, digest and the three push_notification getters.
	 */
	public boolean isBulletinEnabled() {
		return Utils.getNative(bulletin, false);
	}

	public boolean isDigestEnabled() {
		return Utils.getNative(digest, false);
	}

	public boolean isMessageEnabled() {
		return Utils.getNative(message, false);
	}

	public boolean isPushNotificationBrowserEnabled() {
		return Utils.getNative(push_notification_browser, false);
	}

	public boolean isPushNotificationEnabled() {
		return Utils.getNative(push_notification, false);
	}

	public boolean isPushNotificationSoundEnabled() {
		return Utils.getNative(push_notification_sound, false);
	}

	public boolean isReferenceEnabled() {
		return Utils.getNative(reference, false);
	}

	public boolean isReminderEnabled() {
		return Utils.getNative(reminder, false);
	}

	public boolean isSpaceEnabled() {
		return Utils.getNative(space, false);
	}

	public boolean isSubscriptionEnabled() {
		return Utils.getNative(subscription, false);
	}

}
