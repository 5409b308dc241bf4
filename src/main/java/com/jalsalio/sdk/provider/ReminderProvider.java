/*
 * Creates or replaces an item's reminder by PUTting the given object to reminder/item/{id}. A
 * DELETE at the same path removes it.
 */
package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.domain.Reminder;

public class ReminderProvider extends Provider {

	/**
	 * @param reminder a Reminder.Builder, sent as it is
	 */
	public ApiRequest<Reminder> createOrUpdateReminder(long itemId, Object reminder) {
		return put(new Filter("reminder/item").addPathSegment(itemId), reminder, Reminder.class);
	}

	public ApiRequest<Void> deleteReminder(long itemId) {
		return delete(new Filter("reminder/item").addPathSegment(itemId));
	}

}
