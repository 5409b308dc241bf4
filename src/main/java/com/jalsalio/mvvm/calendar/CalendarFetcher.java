/*
 * Fetches calendar events for a date range through the Podio SDK: from the global calendar when no
 * space id is set and from one space otherwise, handing the result to a single finish listener.
 * The public fetchCalendarEvents stores the priority, the listener and the requested range before
 * calling the protected overload, because the callbacks read those fields. Success and error both
 * end in onCalendarFetchFinish with the same range; on error the listener gets an empty list.
 */
package com.jalsalio.mvvm.calendar;

import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.domain.CalendarEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

public class CalendarFetcher implements Request.ResultListener<CalendarEvent[]>, Request.ErrorListener {
	private OnCalendarFetchFinishListener fetchFinishListener;
	private int priority;
	private long spaceId = 0;
	/**
	 * Holds the range of the last request; the callbacks report it even when the fetch failed.
	 */
	protected CalendarRequest successRequest;

	private boolean includeTasks = false;

	public CalendarFetcher() {
	}
	
	public CalendarFetcher(int spaceId) {
		this.spaceId = spaceId;
	}
	
	protected void fetchCalendarEvents(CalendarRequest page) {
		// A spaceId of 0 or below, which is the default from the no-argument constructor, selects
		// the global calendar.
		if (spaceId <= 0) {
			Podio.calendar.getGlobalCalendar(page.from(), page.to(), priority, includeTasks)
					.withResultListener(this).withErrorListener(this);
		} else {
			Podio.calendar.getSpaceCalendar(spaceId, page.from(), page.to(), priority, includeTasks)
					.withResultListener(this).withErrorListener(this);
		}
	}

	public void fetchCalendarEvents(Date from, Date to, OnCalendarFetchFinishListener listener, int priority) {
		this.priority = priority;
		this.fetchFinishListener = listener;
		this.successRequest = new CalendarRequest(from, to);
		fetchCalendarEvents(this.successRequest);
	}

	@Override
	public boolean onErrorOccured(Throwable cause) {
		fetchFinishListener.onCalendarFetchFinish(new ArrayList<CalendarEvent>(0), successRequest);
		return true;
	}

	@Override
	public boolean onRequestPerformed(CalendarEvent[] content) {
		fetchFinishListener.onCalendarFetchFinish(Arrays.asList(content), successRequest);
		return true;
	}

	/**
	 * When the successfulRequest has returned the result this interface is
	 * called.
	 */
	public interface OnCalendarFetchFinishListener {
		public void onCalendarFetchFinish(Collection<CalendarEvent> events, CalendarRequest successfulRequest);
	}
}
