package com.jalsalio.sdk.domain;

import com.jalsalio.sdk.domain.field.Field2;

import java.util.List;

/**
 * The notifications about changes of an item.
 */
public final class ItemNotifications {

	/**
	 * An "update" notification whose "data" has this member is parsed as an
	 * ItemUpdateNotification.
	 */
	static final String DIFF = "diff";

	private ItemNotifications() {
	}

	/**
	 * A notification that an item was changed, with the revision ("data").
	 */
	public static class ItemUpdateNotification extends Notifications.Notification {

		private ItemRevision data;

		public ItemRevision getData() {
			return data;
		}
	}

	/**
	 * One change of an item: who made it and the fields it changed, each with its values before
	 * ("from") and after ("to").
	 */
	public static class ItemRevision {

		private User created_by;
		private List<Field2> diff;

		public User getCreated_by() {
			return created_by;
		}

		/**
		 * @return the last field changed, or null when the revision names none.
		 */
		public Field2 getLastDiff() {
			// With three changed fields this gives the third; null for a missing or empty diff.
			return diff == null || diff.isEmpty() ? null : diff.get(diff.size() - 1);
		}
	}

}
