/*
 * Builds calendar requests for all spaces or for one space, returning Event arrays, with the date
 * range, priority and task flag as query parameters.
 */
package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.domain.Event;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CalendarProvider extends Provider {

	public ApiRequest<Event[]> getGlobalCalendar(Date from, Date to, int priority, boolean includeTasks) {
		return get(query(new Filter("calendar").endWithSlash(), from, to, priority, includeTasks), Event[].class);
	}

	public ApiRequest<Event[]> getSpaceCalendar(long spaceId, Date from, Date to, int priority, boolean includeTasks) {
		return get(query(new Filter("calendar/space").addPathSegment(spaceId).endWithSlash(), from, to, priority, includeTasks), Event[].class);
	}

	private static Filter query(Filter target, Date from, Date to, int priority, boolean includeTasks) {
		// A priority of 0 or below is passed as null instead of the number.
		return target.addQueryParameter("date_from", date(from))
				.addQueryParameter("date_to", date(to))
				.addQueryParameter("priority", priority > 0 ? priority : null)
				.addQueryParameter("tasks", includeTasks);
	}

	static String date(Date date) {
		// Builds a new US-locale formatter on each call and gives the date alone, in the default
		// time zone; a null date gives null.
		return date != null ? new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date) : null;
	}

}
