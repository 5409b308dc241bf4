package com.jalsalio.sdk.domain;

/**
 * A reminder of an item: how many minutes before the item's date it goes off.
 */
public class Reminder {

	private Integer remind_delta;

	/**
	 * The request body that sets an item's reminder.
	 */
	public static class Builder {

		/**
		 * Named as the API key so Gson writes it as "remind_delta".
		 */
		private final int remind_delta;

		public Builder(int remindDelta) {
			this.remind_delta = remindDelta;
		}
	}

	public int getRemindDelta() {
		// -1 means no reminder was sent, keeping 0 for one that goes off at the item's time.
		return remind_delta != null ? remind_delta : -1;
	}

}
