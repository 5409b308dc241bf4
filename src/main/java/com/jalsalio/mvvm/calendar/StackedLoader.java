/*
 * Walks a stack of DateRange requests, fetching each in turn while they return no events, and
 * hands the first non-empty batch, or the last empty one, to one caller callback. It registers
 * itself as the callback of its own loads so each result comes back here first.
 */
package com.jalsalio.mvvm.calendar;

import com.jalsalio.mvvm.calendar.CalendarEventLoader.EventsCallback;
import com.jalsalio.sdk.domain.Event;

import java.util.Arrays;
import java.util.Collection;
import java.util.Stack;

public class StackedLoader extends CalendarEventLoader implements EventsCallback {
	/**
	 * The top entry is always the range currently being fetched.
	 */
	Stack<DateRange> requestStack;
	private EventsCallback callback;
	
	public StackedLoader() {
		super();
	}

	/**
	 * Pops the finished request. If it returned no events and more requests
	 * remain, the next range is fetched; otherwise the result is passed to the
	 * callback.
	 */
	@Override
	public void onEventsLoaded(Collection<Event> events, DateRange dateRange) {
		
		// A null result goes on as an empty list without popping, ending the walk.
		if(events == null)
		{		
			callback.onEventsLoaded(Arrays.asList(new Event[0]), dateRange);
			return;
		}
		// Drops the finished range; the next top, if any, is the one to try.
		requestStack.pop();
		if(events.size() == 0 && requestStack.size() != 0){
			DateRange currRange = requestStack.peek();
			// Stores the new range in the inherited range field before fetching it.
			range = currRange;
			super.fetchEvents(currRange);
		} else {
			// Reached with events, or with an empty list once no ranges remain, passing the last
			// tried range.
			callback.onEventsLoaded(events, dateRange);
		}
	}

	public StackedLoader(int settingValue) {
		super(settingValue);
	}

	public void loadFromStack(StackSource<DateRange> requestSource,
			EventsCallback eventsCallback, int settingValue) throws NullPointerException {
		
		callback = eventsCallback;
		requestStack = requestSource.getStack();
		// An empty or missing stack is rejected before any request is sent.
		if(requestStack == null || requestStack.isEmpty() == true)
		{
			throw new NullPointerException("no request stack was provided!");
		}
		DateRange firstRange = requestStack.peek();
		load(firstRange.getStart(), firstRange.getEnd(), this, settingValue);
	}
}
