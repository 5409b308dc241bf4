/*
 * Fetches calendar events on either side of a VisibleRange and publishes each batch as a
 * LoadResult through LoaderBase.publish. PAST and FUTURE loads go through their own StackedLoader,
 * each fed an EventStackBuilder stack anchored at one edge of the range; BOTH runs both with
 * callbacks from an EventMerger. loadAll instead asks one CalendarEventLoader for the whole span
 * between the two edges. Every callback widens the shared VisibleRange with the returned DateRange
 * before publishing, so the next load starts where the last one stopped.
 */
package com.jalsalio.mvvm.calendar;

import com.jalsalio.mvvm.LoaderBase;
import com.jalsalio.mvvm.LoaderListener;
import com.jalsalio.mvvm.calendar.CalendarEventLoader.EventsCallback;
import com.jalsalio.sdk.domain.Event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class CalendarLoader extends LoaderBase<CalendarLoader.LoadResult> implements LoaderListener {

	private StackedLoader pastLoader;
	private StackedLoader futureLoader;
	private CalendarEventLoader combinedLoader;
	/**
	 * Starts with both edges at construction time; maxDate only moves earlier and minDate only
	 * later.
	 */
	private VisibleRange visibleRange;
	/**
	 * Last value passed in; the no-argument constructor leaves it 0 and builds the loaders with 0.
	 */
	private int settingValue;
	

	/**
	 * One published batch: the events, which side they came from, and the dates the request
	 * covered.
	 */
	public static class LoadResult {
		private Collection<Event> events;
		private TimeFrame timeFrame;
		private Date rangeStart;
		private Date rangeEnd;

		public LoadResult(Collection<Event> events, TimeFrame timeFrame, Date rangeStart, Date rangeEnd) {
			super();
			this.events = events;
			this.timeFrame = timeFrame;
			this.rangeStart = rangeStart;
			this.rangeEnd = rangeEnd;
		}
		
		public Date getRangeEnd() {
			return rangeEnd;
		}

		public Collection<Event> getEvents() {
			return events;
		}

		public Date getRangeStart() {
			return rangeStart;
		}

		public TimeFrame getTimeFrame() {
			return timeFrame;
		}

	}


	public CalendarLoader() {
		// The settingValue field stays at its default 0 here.
		initLoaders(0);
	}
	
	public CalendarLoader(int settingValue)
	{
		this.settingValue = settingValue;
		initLoaders(settingValue);
	}

	/**
	 * Loads future events by adding requests to a stack. When a request
	 * returns no events, the next request on the stack is fetched, until
	 * events are found or the stack is empty.
	 * 
	 * @param callback
	 * @param settingValue
	 */
	private void loadFuture(EventsCallback callback, int settingValue) {
		// Future requests start from minDate, the later edge of what has already been loaded.
		EventStackBuilder stackBuilder = new EventStackBuilder(TimeFrame.FUTURE, visibleRange.getMinDate());
		futureLoader.loadFromStack(stackBuilder, callback, settingValue);
	}

	private void loadPast(EventsCallback callback, int settingValue) {
		// Past requests start from maxDate, the earlier edge of what has already been loaded.
		EventStackBuilder stackBuilder = new EventStackBuilder(TimeFrame.PAST, visibleRange.getMaxDate());
		pastLoader.loadFromStack(stackBuilder, callback, settingValue);
	}

	private void initLoaders(int settingValue) {
		pastLoader = new StackedLoader(settingValue);
		futureLoader = new StackedLoader(settingValue);
		combinedLoader = new CalendarEventLoader(settingValue);
		visibleRange = new VisibleRange();
	}

	public void load(TimeFrame timeFrame, int settingValue) throws IllegalArgumentException {
		this.settingValue = settingValue;
		EventMerger merger;
		switch (timeFrame) {
		case PAST:
			loadPast(createCallback(timeFrame), settingValue);
			break;
		case FUTURE:
			loadFuture(createCallback(timeFrame), settingValue);
			break;
		case BOTH:
			// One BOTH callback is wrapped so the past and future loads each get their own
			// callback from the merger.
			merger = new EventMerger(createCallback(timeFrame));
			loadPast(merger.createPastCallback(), settingValue);
			loadFuture(merger.createFutureCallback(), settingValue);
			break;
		}
	}

	public void setSettingValue(int settingValue) {
		this.settingValue = settingValue;
	}
	
	@Override
	public void loadAll() throws IllegalArgumentException
	{
		// Requests from the earlier edge to the later one; on a fresh loader both are the
		// construction time.
		combinedLoader.load(visibleRange.getMaxDate(), visibleRange.getMinDate(), createCallback(TimeFrame.BOTH), settingValue);
	}
	
	static VisibleRange getVisibleRange(CalendarLoader loader) {
		return loader.visibleRange;
	}
	
	/**
	 * The timeFrame captured here decides which edge of the range the result may move.
	 */
	private CalendarEventLoader.EventsCallback createCallback(final TimeFrame timeFrame) {
		return new CalendarEventLoader.EventsCallback() {

			@Override
			public void onEventsLoaded(Collection<Event> events,
					DateRange dateRange) {
				// A null result is replaced by an empty list, so listeners never get null events.
				if (events == null) {
					events = new ArrayList<Event>(1);
				}
				// With no DateRange nothing is published and the range is left as it was.
				if (dateRange != null) {	
					
					// setRange takes the start as the new maxDate and the end as the new minDate,
					// and stores neither unless both widen the range.
					if (timeFrame == TimeFrame.BOTH) {
						getVisibleRange(CalendarLoader.this).setRange(dateRange.getStart(),
								dateRange.getEnd());
					} else if (timeFrame == TimeFrame.PAST) {
						// A past batch pulls the earlier edge back to its start; a later or equal
						// start is ignored.
						getVisibleRange(CalendarLoader.this).setMaxDate(dateRange.getStart());
					} else if (timeFrame == TimeFrame.FUTURE) {
						// A future batch pushes the later edge to its end; an earlier or equal end
						// is ignored.
						getVisibleRange(CalendarLoader.this).setMinDate(dateRange.getEnd());
					}
					
					LoadResult result = new LoadResult(events, timeFrame, dateRange.getStart(),
							dateRange.getEnd());
					CalendarLoader.this.publish(result);
				}
			}
		};
	}

}
