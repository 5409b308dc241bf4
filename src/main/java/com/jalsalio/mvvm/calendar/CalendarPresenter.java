package com.jalsalio.mvvm.calendar;

import com.jalsalio.activity.PodioSettings;
import com.jalsalio.activity.fragments.SwipeListFragment.SwipeListPositionState;
import com.jalsalio.mvvm.BasePresenter;
import com.jalsalio.mvvm.Callback;
import com.jalsalio.mvvm.calendar.CalendarHeaderRow.HeaderType;
import com.jalsalio.mvvm.calendar.CalendarLoader.LoadResult;
import com.jalsalio.sdk.domain.Event;
import com.jalsalio.sdk.domain.Space2;
import com.jalsalio.utils.DateHelper;
import com.jalsalio.utils.MultiValueMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Presenter for the agenda list. It turns loader results into CalendarPage snapshots and publishes
 * them. currentTimeFrame is non-null while a load is in flight, and that blocks further reloads or
 * switches.
 */
public class CalendarPresenter extends BasePresenter<CalendarPresenter.CalendarPage> implements Callback<LoadResult> {

	private int lastSettingValue;
	private SwipeListPositionState scrollState = new SwipeListPositionState();
	private CalendarPage currentPage;
	private CalendarLoader loader;
	private TimeFrame currentTimeFrame = null;
	private boolean hasFutureEvents = true;
	private boolean hasPastEvents = true;
	private TimeZone lastTimeZone = Calendar.getInstance().getTimeZone();

	/**
	 * Helper class used to build an agenda view by adding items to an
	 * internal map and sorting them by date before returning them as a
	 * List<CalendarItem>
	 */
	private static class AgendaBuilder {
		/**
		 * One list of items per day. The map's keys are the days that got events or empty
		 * placeholders.
		 */
		private MultiValueMap<DayKey, CalendarItem> eventsByDay;
		/**
		 * One header per day key. buildItems walks these keys, so a day that has events but no
		 * header would never be listed.
		 */
		private HashMap<DayKey, CalendarItem> headers;
		private Date today;
		private Calendar todayCalendar;
		private boolean upcomingFound = false;

		public AgendaBuilder() {
			eventsByDay = new MultiValueMap<DayKey, CalendarItem>();
			headers = new HashMap<DayKey, CalendarItem>();
			todayCalendar = Calendar.getInstance();
			today = todayCalendar.getTime();
		}

		static void insertHeaders(AgendaBuilder builder, TimeFrame timeFrame) {
			builder.addHeaders(timeFrame);
		}

		/**
		 * Helper method that adds an Upcoming.. and a Today.. header, each with
		 * a single "no items" label, when both time frames were loaded, unless
		 * events are found that would be added to the group anyway
		 */
		private void addHeaders(TimeFrame timeFrame) {
			boolean hasToday = hasTodayEvents();
			// Placeholders are added only on a BOTH load. A PAST or FUTURE page is merged into an
			// existing page that already has its Today and Upcoming groups.
			if (timeFrame == TimeFrame.BOTH) {
				if (!upcomingFound) {
					CalendarHeaderRow header = new CalendarHeaderRow(
							HeaderType.UPCOMPING);
					headers.put(header.getDayKey(), header);
					CalendarItem emptyItem = new NoEventsItem(HeaderType.UPCOMPING);
					eventsByDay.add(emptyItem.getDayKey(), emptyItem);
				}
				if (!hasToday) {
					CalendarHeaderRow header = new CalendarHeaderRow(
							HeaderType.TODAY);
					headers.put(header.getDayKey(), header);
					CalendarItem emptyItem = new NoEventsItem(HeaderType.TODAY);
					eventsByDay.add(emptyItem.getDayKey(), emptyItem);
				}
			}
		}

		/**
		 * Adds a new event item for its day and creates a header row for that
		 * day if none exists yet. Also records whether an event starts after
		 * now.
		 * 
		 * @param event
		 * @param start
		 * @param end
		 * @param allDay
		 * @param isStarting
		 * @param isOngoing
		 */
		private void addEvent(Event event, Date start, Date end,
				boolean allDay, boolean isStarting, boolean isOngoing) {
			Space2 space = event.getApp().getSpace();
			String spaceName = space != null ? space.getName() : null;
			CalendarEvent agendaEvent = null;
			if (allDay) {
				agendaEvent = new CalendarEvent(start, event.getTitle(),
						spaceName, event.getApp().getName(),
						event.isForged(), event.getColor(),
						event.getCategoryText());
			} else if (isStarting || isOngoing) {
				agendaEvent = new CalendarEvent(event.getTitle(), spaceName,
						event.getApp().getName(), start, end,
						event.hasStartTime(), event.hasEndTime(), isStarting,
						isOngoing, event.isForged(), event.getColor(),
						event.getCategoryText());
			} else {
				agendaEvent = new CalendarEvent(event.getTitle(), spaceName,
						event.getApp().getName(), start, end,
						event.hasStartTime(), event.hasEndTime(),
						event.isForged(), event.getColor(),
						event.getCategoryText());
			}
			agendaEvent.setEventId(event.getRefId());
			agendaEvent.setCalendarId(event.getApp().getAppId());
			DayKey key = agendaEvent.getDayKey();
			eventsByDay.add(key, agendaEvent);
			if (headers.containsKey(key) == false) {
				headers.put(key, new CalendarHeaderRow(start));
			}
			if (!upcomingFound) {
				// Once this is true it stays true. It only records whether any added start lies
				// after the moment the builder was created.
				upcomingFound = start.after(today);
			}
		}

		/**
		 * returns true if there are any CalendarItems associated with today's
		 * dayKey
		 */
		private boolean hasTodayEvents() {
			List<CalendarItem> todaysItems = eventsByDay.get(new DayKey(
					today));
			return todaysItems != null && !todaysItems.isEmpty();
		}

		/**
		 * returns the item after index if it is on today's date
		 * 
		 * @param index
		 *            the starting index
		 * @param items
		 *            the list of items to check
		 * @return the next item if it is on today's date, otherwise null
		 */
		private CalendarItem nextItemSameDay(int index, List<CalendarItem> items) {
			// Starts checking at the item after index. With items [H0, E0, E0, H1] and index 0,
			// item 1 is checked first.
			index += 1;
			if (index < items.size()) {
				CalendarItem nextItem = items.get(index);
				if (DateHelper.isSameDay(todayCalendar, (nextItem.getDayKey()
						.toCalendar()))) {
					return nextItem;
				}
			}
			return null;
		}

		private List<CalendarItem> mergeList(TimeFrame timeFrame,
				List<CalendarItem> items, List<CalendarItem> previousItems) {

			if (timeFrame == TimeFrame.PAST) {
				// Older items go in front of the previous page's items, and newer items go after
				// them. The list therefore stays in chronological order.
				previousItems.addAll(0, items);
			} else {
				previousItems.addAll(items);
			}
			return previousItems;
		}

		/** add an all day event with the given start date */
		public void addAllDayEvent(Event event, Date date) {
			addEvent(event, date, null, true, false, false);
		}

		public void addOngoingEvent(Event event, Date startDate, Date endDate) {
			addEvent(event, startDate, endDate, false, false, true);
		}

		public void addPlainEvent(Event event, Date startDate, Date endDate) {
			addEvent(event, startDate, endDate, false, false, false);
		}

		public void addStartingEvent(Event event, Date startDate, Date endDate) {
			addEvent(event, startDate, endDate, false, true, false);
		}

		/** returns the end index of today's group of items */
		public int findEndIndex(List<CalendarItem> items) {
			int todayIdx = findTodayIndex(items);
			// Skips today's header and its first item, then extends while the following items fall
			// on today. If there is no today item, todayIdx is -1 and the search starts at index
			// 1.
			int endIdx = todayIdx + 2;
			while (nextItemSameDay(endIdx, items) != null) {
				endIdx++;
			}
			return endIdx;

		}

		/** returns the index of today's first item, or -1 */
		public int findTodayIndex(List<CalendarItem> items) {
			for (int i = 0; i < items.size(); i++) {
				Calendar date = items.get(i).getDayKey().toCalendar();
				if (DateHelper.isSameDay(todayCalendar, date)) {
					return i;
				}
			}
			return -1;
		}

		public List<CalendarItem> buildItems(TimeFrame timeFrame,
				CalendarPage previousPage) {
			ArrayList<CalendarItem> items = new ArrayList<CalendarItem>();
			// Only days that have a header are emitted. The keys are sorted so the days appear in
			// ascending order.
			List<DayKey> dayKeys = new ArrayList<DayKey>(headers.keySet());
			Collections.sort(dayKeys);
			for (DayKey dayKey : dayKeys) {
				List<CalendarItem> curr = eventsByDay.get(dayKey);
				// Sorts by CalendarItem.date. An item whose date is null would throw here if it
				// shared a day with other items.
				Collections.sort(curr);
				items.add(headers.get(dayKey));
				items.addAll(curr);
			}

			if (previousPage == null) {
				return items;
			}
			// previousPage.getItems() returns a copy, so the merge never changes the old page.
			return mergeList(timeFrame, items, previousPage.getItems());
		}

		public boolean hasUpcomingEvents() {
			return upcomingFound;
		}
	}

	/** Helper class to split events into individual days */
	private static class EventDayRange {
		private Date start;
		private Date end;
		private Collection<Date> days;

		/**
		 * Constructor that uses a start and end range to clamp the event
		 * 
		 * @param event
		 *            the event to clamp
		 * @param rangeStart
		 *            not necessarily == event.getStartDate()
		 * @param rangeEnd
		 *            not necessarily == event.getEndDate()
		 */
		public EventDayRange(Event event, Date rangeStart, Date rangeEnd) {
			clampToRange(event, rangeStart, rangeEnd);
			computeDays();
		}

		/**
		 * Splits start..end into one date per calendar day, stepping 24h in local time. For
		 * example, Mon 10:00 to Wed 09:00 gives Mon 10:00, Tue 10:00 and Wed 09:00, because Wed
		 * 10:00 falls after end and end itself stands in for the last day.
		 */
		private void computeDays() {
			Calendar currCalendar = Calendar.getInstance();
			days = new ArrayList<Date>();
			Calendar startCal = Calendar.getInstance();
			Calendar endCal = Calendar.getInstance();
			startCal.setTime(start);
			endCal.setTime(end);
			if (DateHelper.isSameDay(startCal, endCal)) {
				days.add(start);
			} else {
				// iterate through each day, and add the date to an array
				Date currDay = start;
				while (currDay.before(end) || currDay.equals(end)) {
					days.add(currDay);
					currCalendar.setTime(currDay);
					currCalendar.add(Calendar.DAY_OF_YEAR, 1);
					currDay = currCalendar.getTime();
				}
				if (!days.isEmpty() && DateHelper.isSameDay(currCalendar, endCal)) {
					days.add(end);
				}
				// Guards against start being after end, which can happen once the event is clamped
				// to the range.
				if (days.isEmpty()) {
					days.add(end);
				}
			}
		}

		private void clampToRange(Event event, Date rangeStart, Date rangeEnd) {

			// Clamps the event to the loaded window so that days outside it are never listed.
			if (event.getStartDate().before(rangeStart)) {
				start = rangeStart;
			} else {
				start = event.getStartDate();
			}

			if (event.getEndDate().after(rangeEnd)) {
				end = rangeEnd;
			} else {
				end = event.getEndDate();
			}
		}

		public Collection<Date> getDays() {
			return days;
		}

		public Date getEnd() {
			return end;
		}

		public Date getStart() {
			return start;
		}
	}
	
	public static class CalendarPage {
		private SwipeListPositionState scrollState;
		private Collection<CalendarItem> items;
		private int todayIndex = -1;
		private int endIndex = -1;
		private int offset = 0;
		private boolean autoScroll = false;

		public CalendarPage(Collection<CalendarItem> items, int todayIf,
				int endIndex, TimeFrame timeFrame) {
			initPage(items, todayIf, endIndex, timeFrame, 0);

		}

		public CalendarPage(Collection<CalendarItem> items, int todayIf,
				int endIndex, TimeFrame timeFrame, int offset) {
			initPage(items, todayIf, endIndex, timeFrame, offset);
		}

		private void initPage(Collection<CalendarItem> items, int todayIndex,
				int endIndex, TimeFrame timeFrame, int offset) {
			this.items = items;
			this.todayIndex = todayIndex;
			this.endIndex = endIndex;
			this.offset = offset;
			// Only a PAST load that prepended items scrolls automatically. offset is the number of
			// items added in front.
			if (timeFrame == TimeFrame.PAST && offset > 0) {
				this.autoScroll = true;
			}
		}

		public int getEndIndex() {
			return endIndex;
		}

		public int getTodayIndex() {
			return todayIndex;
		}

		public SwipeListPositionState getScrollState() {
			return scrollState;
		}

		public int getOffset() {
			return offset;
		}

		public boolean isAutoScroll() {
			return autoScroll;
		}


		public List<CalendarItem> getItems() {
			return new ArrayList<CalendarItem>(items);
		}

		public void setScrollState(SwipeListPositionState scrollState) {
			this.scrollState = scrollState;
		}
	}

	public CalendarPresenter() {
		loader = new CalendarLoader();
		loader.setCallback(this);
	}
	
	public CalendarPresenter(int settingValue)
	{
		loader = new CalendarLoader(settingValue);
		loader.setCallback(this);
	}

	/** Adds all events from a multi-day event to the AgendaBuilder */
	private void addMultiDayEvent(Event event, ArrayList<Date> dates,
			AgendaBuilder builder, EventDayRange days) {
		// add first date as starting event
		builder.addStartingEvent(event, days.getStart(), dates.remove(0));
		// remove and store last date
		Date lastDate = dates.remove(dates.size() - 1);
		// loop through dates and add as all day events
		for (Date date : dates) {
			builder.addAllDayEvent(event, date);
		}
		// add remaining date as ongoing item
		builder.addOngoingEvent(event, lastDate, days.getEnd());
	}

	/** adds a loading item before or after the current items */
	private void addLoadingItem(TimeFrame timeFrame) {
		List<CalendarItem> items = new ArrayList<CalendarItem>(
				currentPage.getItems());
		CalendarItem item = new LoadingItem();
		if (timeFrame == TimeFrame.PAST) {
			items.add(0, item);
		} else {
			items.add(item);
		}
		CalendarPage page = new CalendarPage(items,
				currentPage.getTodayIndex(), currentPage.getEndIndex(),
				timeFrame);
		publish(page);
	}

	/** builds the current group of Items */
	private CalendarPage buildPage(LoadResult result, CalendarPage previousPage) {
		Collection<Event> events = result.getEvents();
		TimeFrame timeFrame = result.getTimeFrame();
		// A non-null result here means no events arrived. It is either the BOTH placeholder page
		// or the unchanged current page.
		CalendarPage page = emptyPage(timeFrame, events);
		if (page != null) {
			return page;
		}
		AgendaBuilder builder = new AgendaBuilder();
		for (Event event : events) {
			EventDayRange days = new EventDayRange(event,
					result.getRangeStart(), result.getRangeEnd());
			ArrayList<Date> dates = new ArrayList<Date>(days.getDays());
			if (dates.size() == 1) {
				builder.addPlainEvent(event, days.getStart(), days.getEnd());
			} else {
				addMultiDayEvent(event, dates, builder, days);
			}
		}

		// If a BOTH or FUTURE load finds nothing after now, further FUTURE switches are blocked
		// until the next reload.
		if (timeFrame != TimeFrame.PAST && !builder.hasUpcomingEvents()) {
			hasFutureEvents = false;
		}

		AgendaBuilder.insertHeaders(builder, timeFrame);

		return createPage(timeFrame, builder, previousPage);
	}

	private CalendarPage createPage(TimeFrame timeFrame,
			AgendaBuilder builder, CalendarPage previousPage) {
		List<CalendarItem> items = builder.buildItems(timeFrame, previousPage);

		CalendarPage page = null;
		if (timeFrame == TimeFrame.PAST) {
			// Counts the items prepended in front of the old list. This assumes previousPage is
			// non-null whenever a PAST load runs.
			int offset = items.size() - previousPage.getItems().size();
			page = new CalendarPage(items, builder.findTodayIndex(items),
					builder.findEndIndex(items), timeFrame, offset);
		} else {
			page = new CalendarPage(items, builder.findTodayIndex(items),
					builder.findEndIndex(items), timeFrame);
		}
		return page;
	}

	/**
	 * If the loader couldn't load anything, marks the time frame as having no
	 * more events and returns a page to show: one with empty Today and
	 * Upcoming groups when both time frames were loaded, otherwise the current
	 * page.
	 * 
	 * @param timeFrame
	 * @param events
	 * @return a CalendarPage if no events were loaded, otherwise null
	 */
	private CalendarPage emptyPage(TimeFrame timeFrame, Collection<Event> events) {
		if (events.size() == 0) {
			if (timeFrame == TimeFrame.PAST || timeFrame == TimeFrame.BOTH) {
				hasPastEvents = false;
			}
			if (timeFrame == TimeFrame.FUTURE || timeFrame == TimeFrame.BOTH) {
				hasFutureEvents = false;
			}
			if (timeFrame == TimeFrame.BOTH) {
				ArrayList<CalendarItem> empty = new ArrayList<CalendarItem>();
				empty.add(new CalendarHeaderRow(HeaderType.TODAY));
				empty.add(new NoEventsItem(HeaderType.TODAY));
				empty.add(new CalendarHeaderRow(HeaderType.UPCOMPING));
				empty.add(new NoEventsItem(HeaderType.UPCOMPING));
				// Today is at index 0. The end index of -1 means there is no span of today events.
				return new CalendarPage(empty, 0, -1, timeFrame);
			} else {
				return currentPage;
			}
		} else {
			return null;
		}
	}

	public boolean hasSettingsChanged() {
		int currentSetting = PodioSettings.getCalendarSetting();
		return (lastSettingValue != currentSetting);
	}

	public boolean hasTimeZoneChanged() {
		return !Calendar.getInstance().getTimeZone().equals(lastTimeZone);
	}

	@Override
	public void onResult(LoadResult data) {
		// Clearing currentTimeFrame afterwards lets the next reload or switch go ahead.
		currentPage = buildPage(data, currentPage);
		// A fresh load drops any saved scroll position. reloadPage restores one only when it
		// republishes an existing page.
		currentPage.setScrollState(null);
		publish(currentPage);
		currentTimeFrame = null;
	}

	public boolean reload() {

		// Refuses to start while any load is in flight.
		if (currentTimeFrame != null) {
			return false;
		}

		CalendarPage previousPage = currentPage;
		try {
			currentTimeFrame = TimeFrame.BOTH;
			hasPastEvents = true;
			hasFutureEvents = true;
			int settingValue = PodioSettings.getCalendarSetting();
			lastSettingValue = settingValue;
			// Dropping the page makes the next result build from scratch instead of merging.
			currentPage = null;
			loader.setSettingValue(settingValue);
			loader.loadAll();
		} catch (IllegalArgumentException ex) {
			currentTimeFrame = null;
			currentPage = previousPage;
			return false;
		}

		return true;
	}

	public boolean switchTimeFrame(TimeFrame timeFrame) {

		// BOTH is only ever set by reload and blocks every switch while it runs.
		if (currentTimeFrame == timeFrame || currentTimeFrame == TimeFrame.BOTH) {
			return false;
		}

		if (timeFrame == TimeFrame.PAST && !hasPastEvents) {
			return false;
		}

		if (timeFrame == TimeFrame.FUTURE && !hasFutureEvents) {
			return false;
		}

		if (timeFrame == TimeFrame.BOTH
				&& (hasPastEvents == false || hasFutureEvents == false)) {
			return false;
		}

		try {
			if (timeFrame != TimeFrame.BOTH) {
				addLoadingItem(timeFrame);
			}
			int settingValue = PodioSettings.getCalendarSetting();
			lastSettingValue = settingValue;
			currentTimeFrame = timeFrame;
			loader.load(timeFrame, settingValue);
		} catch (IllegalArgumentException ex) {
			currentTimeFrame = null;
			return false;
		}

		return true;
	}

	public void saveScrollPosition(int pageState, int scrollTop) {
		scrollState.setPosition(pageState);
		scrollState.setScrollTop(scrollTop);
	}

	public void reloadPage() {
		if (currentPage != null) {
			// Republishes the cached page with the last saved scroll position instead of loading
			// again.
			currentPage.setScrollState(scrollState);
			publish(currentPage);
		} else {
			reload();
		}
	}
}
