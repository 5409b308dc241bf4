package com.jalsalio.sdk.domain;

/**
 * The signed-in user's status: profile, unread counts, and what the live-update client needs.
 */
public class UserStatus {

	/**
	 * The signed presence the live-update client announces the user with.
	 */
	public static class Presence {

		private Long user_id;
		private String signature;

		public long getUserId() {
			// -1 when the presence was sent without a user id.
			return user_id != null ? user_id : -1L;
		}

		public String getSignature() {
			return signature;
		}
	}

	private UserProfile profile;
	private PushData push;
	private Presence presence;
	private Integer inbox_new, message_unread_count;

	public UserProfile getProfile() {
		return profile;
	}

	public PushData getPush() {
		return push;
	}

	public Presence getPresence() {
		return presence;
	}

	public int getUnreadNotificationsCount() {
		// 0 when absent, the same as no unread notifications.
		return inbox_new != null ? inbox_new : 0;
	}

	public int getUnreadMessagesCount() {
		// 0 when absent.
		return message_unread_count != null ? message_unread_count : 0;
	}

}
