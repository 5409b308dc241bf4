/*
 * Sets or removes the recurrence of an item. The given object is PUT as the body to
 * recurrence/item/{id}, and a DELETE at that same path removes it.
 */
package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.domain.Recurrence;

public class RecurrenceProvider extends Provider {

	/**
	 * @param recurrence a Recurrence.Builder, sent as it is
	 */
	public ApiRequest<Recurrence> updateRecurrence(long itemId, Object recurrence) {
		return put(new Filter("recurrence/item").addPathSegment(itemId), recurrence, Recurrence.class);
	}

	public ApiRequest<Void> deleteRecurrence(long itemId) {
		return delete(new Filter("recurrence/item").addPathSegment(itemId));
	}

}
