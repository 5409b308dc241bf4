/*
 * Merges the results of two CalendarFetcher runs, one for the future and one for the past, into
 * one event collection and one covering range. Callers give the two fetchers the listeners from
 * getFutureFetchFinishListener and getPastFetchFinishListener. Each callback widens the range,
 * appends the events and counts down. When the second callback arrives, the joined listener is
 * called once with the merged data.
 */
package com.jalsalio.mvvm.calendar;

import com.jalsalio.sdk.domain.CalendarEvent;

import java.util.ArrayList;
import java.util.Collection;

public class CalendarFetcherJoiner {
	private Collection<CalendarEvent> aggregatedEvents = null;
	private CalendarRequest aggregatedSuccessRequest = null;
	/**
	 * Counts down once per callback; the joined listener fires only on the step that reaches 0.
	 */
	private int pendingCalendarFetchers = 2;
	private CalendarFetcher.OnCalendarFetchFinishListener onJoinedFetchFinishListener;

	public CalendarFetcherJoiner(CalendarFetcher.OnCalendarFetchFinishListener joinedListenerFinishListener) {
		this.onJoinedFetchFinishListener = joinedListenerFinishListener;
	}

	private synchronized Collection<CalendarEvent> append(Collection<CalendarEvent> incomingEventList, Collection<CalendarEvent> currentEventList) {
		Collection<CalendarEvent> resultList = null;
		// An empty or null incoming list keeps the current list, so two empty results can yield
		// null. An empty current list is replaced by a copy of the incoming one. Otherwise the
		// lists are merged and duplicates are removed.
		if ((incomingEventList == null) || (incomingEventList.size() == 0)) {
			resultList = currentEventList;
		} else if ((currentEventList == null) || (currentEventList.isEmpty())) {
			resultList = new ArrayList<CalendarEvent>(incomingEventList);
		} else {
			resultList = currentEventList;
			resultList.addAll(new ArrayList<CalendarEvent>(incomingEventList));
			resultList = removeDuplicateCalendarEvents(resultList);
		}
		return resultList;
	}

	/**
	 * Grow the collection of requests to the current time range of requested
	 * events.
	 * 
	 * @param aggregatedRequest
	 * @param handeledRequest
	 * @param direction
	 */
	private synchronized CalendarRequest expand(CalendarRequest aggregatedRequest, CalendarRequest handeledRequest, TimeDirection direction) {
		// For PAST, an aggregate of days 10 to 20 and a handled request of days 1 to 10 give days
		// 1 to 20; for FUTURE the end comes from the handled request instead. With no aggregate
		// yet, the handled range is used as it is.
		if (aggregatedRequest != null) {
			if ((direction == TimeDirection.PAST) && handeledRequest.from().before(aggregatedRequest.from())) {
				handeledRequest = new CalendarRequest(handeledRequest.from(), aggregatedRequest.to());
			} else if ((direction == TimeDirection.FUTURE) && handeledRequest.to().after(aggregatedRequest.to())) {
				handeledRequest = new CalendarRequest(aggregatedRequest.from(), handeledRequest.to());
			}
		}
		return handeledRequest;
	}

	public synchronized CalendarFetcher.OnCalendarFetchFinishListener getFutureFetchFinishListener() {
		return new CalendarFetcher.OnCalendarFetchFinishListener() {
			@Override
			public void onCalendarFetchFinish(Collection<CalendarEvent> events, CalendarRequest successfulRequest) {
				aggregatedSuccessRequest = expand(aggregatedSuccessRequest, successfulRequest, TimeDirection.FUTURE);
				aggregatedEvents = append(events, aggregatedEvents);
				join();
			}
		};
	}

	public synchronized CalendarFetcher.OnCalendarFetchFinishListener getPastFetchFinishListener() {
		return new CalendarFetcher.OnCalendarFetchFinishListener() {
			@Override
			public void onCalendarFetchFinish(Collection<CalendarEvent> events, CalendarRequest successfulRequest) {
				aggregatedSuccessRequest = expand(aggregatedSuccessRequest, successfulRequest, TimeDirection.PAST);
				aggregatedEvents = append(events, aggregatedEvents);
				join();
			}
		};
	}

	private synchronized void join() {
		pendingCalendarFetchers--;
		if (pendingCalendarFetchers == 0) {
			onJoinedFetchFinishListener.onCalendarFetchFinish(aggregatedEvents, aggregatedSuccessRequest);
		}
	}

	/**
	 * Keeps the first occurrence of each event by equals, using a linear contains check, so the
	 * cost grows with the square of the list size.
	 */
	private Collection<CalendarEvent> removeDuplicateCalendarEvents(Collection<CalendarEvent> resultList) {
		Collection<CalendarEvent> filteredList = new ArrayList<CalendarEvent>();
		for (CalendarEvent event : resultList) {
			if (!filteredList.contains(event)) {
				filteredList.add(event);
			}
		}
		return filteredList;
	}
}
