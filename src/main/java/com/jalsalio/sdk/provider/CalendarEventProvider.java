/*
 * Builds calendar requests for all spaces or for one space, returning CalendarEvent arrays; dates
 * are formatted as yyyy-MM-dd through CalendarProvider.date.
 */
package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.domain.CalendarEvent;

import java.util.Date;

public class CalendarEventProvider extends Provider {

	public ApiRequest<CalendarEvent[]> getGlobalCalendar(Date from, Date to, int priority, boolean includeTasks) {
		return get(query(new Filter("calendar").endWithSlash(), from, to, priority, includeTasks), CalendarEvent[].class);
	}

	public ApiRequest<CalendarEvent[]> getSpaceCalendar(long spaceId, Date from, Date to, int priority, boolean includeTasks) {
		// The space id goes into the path, and the path ends in a slash before the query.
		return get(query(new Filter("calendar/space").addPathSegment(spaceId).endWithSlash(), from, to, priority, includeTasks), CalendarEvent[].class);
	}

	private static Filter query(Filter target, Date from, Date to, int priority, boolean includeTasks) {
		// Unlike CalendarProvider, this passes the priority as given, including 0; null dates pass
		// through as null parameters.
		return target.addQueryParameter("date_from", CalendarProvider.date(from))
				.addQueryParameter("date_to", CalendarProvider.date(to))
				.addQueryParameter("priority", priority)
				.addQueryParameter("tasks", includeTasks);
	}

}
