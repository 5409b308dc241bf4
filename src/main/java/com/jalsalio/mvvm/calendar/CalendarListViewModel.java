package com.jalsalio.mvvm.calendar;

import com.jalsalio.PodioLog;
import com.jalsalio.activity.Preferences;
import com.jalsalio.activity.fragments.PodioListFragment;
import com.jalsalio.mvvm.ModelObserver;
import com.jalsalio.mvvm.ViewModelSubject;
import com.jalsalio.sdk.domain.CalendarEvent;
import com.jalsalio.utils.MultiListHashMap;
import com.jalsalio.utils.TimeZoneUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/***
 * The calendar full view model handles the communication between the data
 * model and the calendar view.
 * 
 * It processes update requests by handling communication with data model
 * and informing the view. 
 * 
 * It also are an observable object that will make sure all registered
 * view fragments get updated model data. 
 * 
 */
public class CalendarListViewModel extends
		ViewModelSubject<CalendarListViewModel.CalendarViewModelUpdate> implements
		ModelObserver<CalendarModel.CalendarModelUpdate> {

	private static class ViewModelTransformDataStructure {
		// holds list for dates with calendar events
		private MultiListHashMap<SimpleDateKey, CalendarRowViewModel> createdEventRows = new MultiListHashMap<SimpleDateKey, CalendarRowViewModel>();
		// holds all header rows
		private HashMap<SimpleDateKey, CalendarRowViewModel> createdHeaderRows = new HashMap<SimpleDateKey, CalendarRowViewModel>();
		// hold date for today (date exact as time of creation)
		private Calendar today = Calendar.getInstance();
		/**
		 * todayDate is fixed when the structure is created. Upcoming and today checks compare
		 * against this moment, not the current time.
		 */
		private Date todayDate = today.getTime();
		private boolean hasAnyEventsUpcoming = false;

		/***
		 * Creates empty event and header rows if there is no one single event
		 * for either all upcoming date span or just today or both.
		 * 
		 * @param timeDirection
		 *            , the time span to which you wish to apply the correct
		 *            events to
		 */
		private void createEmptyEventsAndHeaders(TimeDirection timeDirection) {
			// This must run before the empty rows below are added, because those rows change what
			// counts as today's events.
			boolean hasAnyEventsToday = hasAnyEventsToday();

			// Empty rows are added only on a full refresh. Paged updates add nothing when a day or
			// the upcoming range has no events.
			if (timeDirection == TimeDirection.BOTH) {
				if (!hasAnyEventsUpcoming) {
					// Add header
					CalendarRowViewModel vm = new CalendarHeaderRowViewModel(
							CalendarHeaderRowViewModel.HeaderType.UPCOMPING);
					createdHeaderRows.put(vm.getKey(), vm);

					// Add empty event
					CalendarRowViewModel emptyRow = new CalendarEmptyEventRowViewModel(
							CalendarHeaderRowViewModel.HeaderType.UPCOMPING);

					createdEventRows.add(emptyRow.getKey(), emptyRow);
				}

				if (!hasAnyEventsToday) {
					// Add header
					CalendarRowViewModel vm = new CalendarHeaderRowViewModel(
							CalendarHeaderRowViewModel.HeaderType.TODAY);
					createdHeaderRows.put(vm.getKey(), vm);

					// Add empty event
					CalendarRowViewModel emptyRow = new CalendarEmptyEventRowViewModel(
							CalendarHeaderRowViewModel.HeaderType.TODAY);
					createdEventRows.add(emptyRow.getKey(), emptyRow);
				}
			}
		}

		/***
		 * Creates intermediate date header and event row that is outside of the
		 * displayable range. This function correlates to the date which is
		 * selected for any past time span.
		 * 
		 * @param event
		 *            , needed to find correct attributes
		 * @param startIntermediateDate
		 *            , the date from where the calendar event begins to occur
		 * @param endIntermediateDate
		 *            , the date to where the calendar event occurs
		 */
		public void createStartIntermediateEventAndHeaderRows(
				CalendarEvent event, Date startIntermediateDate,
				Date endIntermediateDate) {
			boolean isIntermediateEvent = false;
			boolean isStartOfIntermediateEvents = true;
			boolean isEndOfIntermediateEvents = false;

			createEventAndHeaderRows(event, startIntermediateDate,
					endIntermediateDate, isIntermediateEvent,
					isStartOfIntermediateEvents, isEndOfIntermediateEvents);
		}

		/***
		 * Creates intermediate date header and event row if the event the
		 * current date is taking place for more than one date.
		 * 
		 * @param calendarEvent
		 *            , needed to find correct attributes
		 * @param eventDate
		 *            , the intermediate date on which the calendar event occurs
		 */
		public void createIntermediateEventAndHeaderRows(
				CalendarEvent calendarEvent, Date eventDate) {

			boolean isIntermediateEvent = true;
			boolean isStartOfIntermediateEvents = false;
			boolean isEndOfIntermediateEvents = false;

			createEventAndHeaderRows(calendarEvent, eventDate, null,
					isIntermediateEvent, isStartOfIntermediateEvents,
					isEndOfIntermediateEvents);
		}

		/***
		 * Creates intermediate date header and event row that end of the
		 * visually selected future range from where the calendar should be able
		 * to display events which has happened in the future from that date.
		 * 
		 * This function correlates to the date which is selected for any future
		 * time span.
		 * 
		 * @param calendarEvent
		 *            , needed to find correct attributes
		 * @param startIntermediateDate
		 *            , the date from where the calendar event begins to occur
		 * @param endIntermediateDate
		 *            , the date to where the calendar event occurs
		 */
		public void createEndIntermediateEventAndHeaderRows(
				CalendarEvent calendarEvent, Date startIntermediateDate,
				Date endIntermediateDate) {

			boolean isIntermediateEvent = false;
			boolean isStartOfIntermediateEvents = false;
			boolean isEndOfIntermediateEvents = true;

			createEventAndHeaderRows(calendarEvent, startIntermediateDate,
					endIntermediateDate, isIntermediateEvent,
					isStartOfIntermediateEvents, isEndOfIntermediateEvents);
		}

		/***
		 * Creates default date header and event row, used for general view
		 * logic of rows.
		 * 
		 * @param calendarEvent
		 *            , needed to find correct attributes
		 * @param startEventDate
		 *            , the date from where the calendar event begins to occur
		 * @param endEventDate
		 *            , the date to where the calendar event occurs
		 */
		public void createEventAndHeaderRows(CalendarEvent calendarEvent,
				Date startEventDate, Date endEventDate) {
			boolean isIntermediateEvent = false;
			boolean isStartOfIntermediateEvents = false;
			boolean isEndOfIntermediateEvents = false;

			createEventAndHeaderRows(calendarEvent, startEventDate,
					endEventDate, isIntermediateEvent,
					isStartOfIntermediateEvents, isEndOfIntermediateEvents);
		}

		/***
		 * Creates event and header rows depending on whether or not the event
		 * if in an intermediate or solo state.
		 * 
		 * @param calendarEvent
		 *            , needed to apply correct data
		 * @param startEventDate
		 *            , needed for interval event calculations
		 * @param endEventDate
		 *            , needed for interval event calculations
		 * @param isIntermediateEvent
		 *            , true if current event is outside of visual rendering
		 *            range
		 * @param isStartOfIntermediateEvents
		 *            , true if start date currently is out of range
		 * @param isEndOfIntermediateEvents
		 *            true if end date currently is out of range
		 */
		private void createEventAndHeaderRows(CalendarEvent calendarEvent,
				Date startEventDate, Date endEventDate,
				boolean isIntermediateEvent,
				boolean isStartOfIntermediateEvents,
				boolean isEndOfIntermediateEvents) {

			CalendarEventRowViewModel eventRow = null;

			if (isIntermediateEvent) {
				eventRow = new CalendarEventRowViewModel(startEventDate,
						calendarEvent.getTitle(),
						calendarEvent.getWorkspaceName(),
						calendarEvent.getAppName());
			} else if (isStartOfIntermediateEvents || isEndOfIntermediateEvents) {
				eventRow = new CalendarEventRowViewModel(
						calendarEvent.getTitle(),
						calendarEvent.getWorkspaceName(),
						calendarEvent.getAppName(), startEventDate,
						endEventDate, calendarEvent.hasStartTime(),
						calendarEvent.hasEndTime(),
						isStartOfIntermediateEvents, isEndOfIntermediateEvents);
			} else {
				eventRow = new CalendarEventRowViewModel(
						calendarEvent.getTitle(),
						calendarEvent.getWorkspaceName(),
						calendarEvent.getAppName(), startEventDate,
						endEventDate, calendarEvent.hasStartTime(),
						calendarEvent.hasEndTime());
			}

			// The key comes from the row itself and is used to group the row with the header for
			// its day.
			eventRow.setItemRefId(calendarEvent.getRefId());

			SimpleDateKey key = eventRow.getKey();
			// add view model to its correct position
			createdEventRows.add(key, eventRow);

			// Several events on one day share a single header. The header is built from the first
			// event's start date that reaches this key.
			if (!createdHeaderRows.containsKey(key)) {
				// add header to correct date if there is no header already for
				// that particular position
				createdHeaderRows.put(key, new CalendarHeaderRowViewModel(
						startEventDate));
			}

			// The flag is sticky: once any event starts after todayDate, later events cannot reset
			// it to false.
			if (!hasAnyEventsUpcoming) {
				hasAnyEventsUpcoming = startEventDate.after(todayDate);
			}
		}

		/***
		 * Returns a list of header row view models sorted by date, each
		 * followed by its sorted event rows, merged with the rows of the last
		 * update if there is one.
		 * 
		 * @return, List<CalendarRowViewModel> representing sorted headers and
		 *          events
		 */
		public List<CalendarRowViewModel> getSortedTransformation(
				TimeDirection timeDirection,
				CalendarViewModelUpdate lastTransformedUpdate) {

			List<CalendarRowViewModel> resultList = new ArrayList<CalendarRowViewModel>();
			List<SimpleDateKey> sortedHeaderKeys = new ArrayList<SimpleDateKey>(
					createdHeaderRows.keySet());
			Collections.sort(sortedHeaderKeys);

			// Output order is each header followed by its day's events, with days in ascending key
			// order. getValues is assumed to return a list for every header key, including keys
			// added by createEmptyEventsAndHeaders.
			for (SimpleDateKey key : sortedHeaderKeys) {
				List<CalendarRowViewModel> sortedEvents = createdEventRows
						.getValues(key);
				Collections.sort(sortedEvents);
				resultList.add(createdHeaderRows.get(key));
				resultList.addAll(sortedEvents);
			}

			if (lastTransformedUpdate != null) {
				resultList = mergeViewModelLists(timeDirection, resultList,
						lastTransformedUpdate.getViewModelRowsUpdate());
			}

			return resultList;
		}

		/***
		 * Calculates which row view model is the first posted today. In order
		 * to make this calculation, all created headers and event view models
		 * needs to exists.
		 * 
		 * @return, int - the index of the first view model with positive today
		 *         view.
		 */
		public int getIndexOfTodayHeader(
				List<CalendarRowViewModel> sortedTransformation) {

			// This returns the first row of any kind whose day matches today, which is normally
			// the header because headers come before events. It returns -1 when no row falls on
			// today.
			for (int i = 0; i < sortedTransformation.size(); i++) {
				SimpleDateKey simpleDateModel = sortedTransformation.get(i)
						.getKey();

				if (TimeZoneUtils.isSameDay(today,
						simpleDateModel.toCalendarDate())) {
					return i;
				}
			}

			return -1;
		}

		/***
		 * Calculates which row view model is the last posted today. In order to
		 * make this calculation, all created headers and event view models
		 * needs to exists.
		 * 
		 * @return, int - the index of the last view model with positive today
		 *         view.
		 */
		public int getIndexOfLastTodayRow(
				List<CalendarRowViewModel> sortedTransformation) {

			// The scan starts two rows past the today header and extends while the following row
			// still falls on today. The result is the index of the last consecutive today row
			// found.
			int todayHeaderPosition = getIndexOfTodayHeader(sortedTransformation);
			int eventIndex = todayHeaderPosition + 1;
			int lastTodayRowIndex = eventIndex + 1;

			while (getNextTodayEvent(lastTodayRowIndex,
					sortedTransformation) != null) {
				lastTodayRowIndex++;
			}

			return lastTodayRowIndex;
		}

		/***
		 * Returns true if there are any events upcoming comparing to todays'
		 * date.
		 * 
		 * @return, true if any registered events has a date after todays' date.
		 */
		public boolean hasAnyEventsUpcoming() {
			return hasAnyEventsUpcoming;
		}

		/***
		 * Get's the next registered event model. First it is assumed that there
		 * only is one registered event today. Assuming this, the next model
		 * view would be an event as any other sub-event today would have been
		 * an intermediate event with both start and end-date
		 * 
		 * @param referenceIndex
		 *            the index which you wish to validate to se if it matches an
		 *            event type view
		 * @param transformData
		 *            the rows to look the event up in
		 * @return, CalendarRowViewModel if event current otherwise null
		 */
		private CalendarRowViewModel getNextTodayEvent(int referenceIndex,
				List<CalendarRowViewModel> transformData) {
			CalendarRowViewModel nextTodayEvent = null;
			// if one event past wanted index
			int compareIndex = referenceIndex + 1;

			if (compareIndex < transformData.size()) {
				// get row view model
				CalendarRowViewModel nextTodaysEvent = transformData
						.get(compareIndex);
				// get row view model key
				SimpleDateKey nextTodaysDate = nextTodaysEvent.getKey();
				// compare if they represent the same day
				boolean isTheSameDay = TimeZoneUtils.isSameDay(today,
						nextTodaysDate.toCalendarDate());

				// if true reference the next event row view model
				if (isTheSameDay) {
					nextTodayEvent = nextTodaysEvent;
				}
			}

			return nextTodayEvent;
		}

		/***
		 * Detects if the calendar template has any events today
		 * 
		 * @return false if there are no events registered today, otherwise true
		 */
		private boolean hasAnyEventsToday() {
			// get key representing todays' date
			List<CalendarRowViewModel> eventsToday = createdEventRows
					.getValues(new SimpleDateKey(todayDate));

			// return true if there are any assigned model view elements
			return eventsToday != null && !eventsToday.isEmpty();
		}

		/***
		 * Performs a merge of all registered view model lists. It is up to the
		 * caller to provide in what order the resulting array should be
		 * returned. This is useful when adding new rows to either the top or
		 * the bottom of the list.
		 * 
		 * @param resultList
		 *            the list which you wish to either prepend to the existing
		 *            viewModelRowList or append it to the bottom of that list
		 * @return, List<CalendarRowViewModel> merged list of view model rows
		 */
		private List<CalendarRowViewModel> mergeViewModelLists(
				TimeDirection timeDirection,
				List<CalendarRowViewModel> resultList,
				List<CalendarRowViewModel> viewModelRowsUpdate) {

			if (timeDirection == TimeDirection.PAST) {
				// New rows go in front of the old ones for PAST and after them otherwise. The list
				// being mutated is the copy returned by getViewModelRowsUpdate, so the previous
				// update's own collection stays unchanged.
				viewModelRowsUpdate.addAll(0, resultList);
			} else {
				viewModelRowsUpdate.addAll(resultList);
			}

			return viewModelRowsUpdate;
		}
	}

	// Helper class for extracting a specific event row's date range
	private static class CalendarEventRangeProvider {

		private Date trimmedStartDate;
		private Date trimmedEndDate;
		private Collection<Date> dateRange;

		public CalendarEventRangeProvider(CalendarEvent calendarEvent,
				Date startFetchedDateSpan, Date endFetchedDateSpan) {

			trimEventToDateSpan(calendarEvent, startFetchedDateSpan,
					endFetchedDateSpan);

			createDateRange();
		}

		/***
		 * Creates a range of dates which represents the current row event data
		 * range. If the start and end date for any event row differs, we
		 * extract the range of values between the two dates. If the rows
		 * has one start and end date, we use those values and create a correct
		 * event row.
		 */
		private void createDateRange() {
			Date next = null;
			Calendar nextCalendarDate = Calendar.getInstance();
			dateRange = new ArrayList<Date>();

			Calendar trimmedStartCalendar = Calendar.getInstance();
			Calendar trimmedEndCalendar = Calendar.getInstance();

			trimmedStartCalendar.setTime(trimmedStartDate);
			trimmedEndCalendar.setTime(trimmedEndDate);

			// A same-day event gets exactly one date, its trimmed start, so it becomes a single
			// ordinary row.
			if (TimeZoneUtils.isSameDay(trimmedStartCalendar,
					trimmedEndCalendar)) {
				dateRange.add(trimmedStartDate);
				return;
			}

			// Each step adds one calendar day and keeps the start's time of day, so a day is
			// included only while that copy is not after the trimmed end. For example, start Mon
			// 10:00 and end Wed 09:00 give Mon 10:00, Tue 10:00 and the trimmed end for Wed.
			for (next = trimmedStartDate; next.before(trimmedEndDate)
					|| next.equals(trimmedEndDate); next = nextCalendarDate
					.getTime()) {
				dateRange.add(next);
				nextCalendarDate.setTime(next);
				nextCalendarDate.add(Calendar.DAY_OF_YEAR, 1);
			}
			if (!dateRange.isEmpty()
					&& TimeZoneUtils.isSameDay(nextCalendarDate, trimmedEndCalendar)) {
				dateRange.add(trimmedEndDate);
			}

			// if only one date exists between the selected events they have the
			// same start and end date
			if (dateRange.isEmpty()) {
				dateRange.add(trimmedEndDate);
			}
		}

		/***
		 * Gets the collection of calculated date events. If the row event has
		 * start and end date values on the same day, it only holds the start
		 * date.
		 * 
		 * @return Collection<Date> values representing the range between the
		 *         start and end date.
		 */
		public Collection<Date> getDateRange() {
			return dateRange;
		}

		/***
		 * Gets the end date for the current event value. This value might be
		 * cut off to the current trimmed date span to avoid date rows which are
		 * not possible to render.
		 * 
		 * @return Date value reference from the event that represents the
		 *         trimmed end date or the original object value if it did not
		 *         exceed the date span.
		 */
		public Date getTrimmedEndDate() {
			return trimmedEndDate;
		}

		/***
		 * Gets the start date for the current event value. This value might be
		 * cut off to the current trimmed date span to avoid date rows which are
		 * not possible to render.
		 * 
		 * @return Date value reference from the event that represents the
		 *         trimmed start date or the original object value if it did not
		 *         exceed the trimmed date span.
		 */
		public Date getTrimmedStartDate() {
			return trimmedStartDate;
		}

		/***
		 * Helper function for trimming the start and end date of all event
		 * elements into a specified date.
		 * 
		 * @param calendarEvent
		 *            , the event which holds the event values
		 * @param startFetchedDateSpan
		 *            , the date which you wish to limit the start date of any
		 *            event to
		 * @param endFetchedDateSpan
		 *            , the date which you wish to limit the end date of any
		 *            event to
		 */
		private void trimEventToDateSpan(CalendarEvent calendarEvent,
				Date startFetchedDateSpan, Date endFetchedDateSpan) {

			// Events are clamped to the fetched span, so no rows are created for days outside the
			// range that was loaded.
			if (calendarEvent.getStartDate().before(startFetchedDateSpan)) {
				trimmedStartDate = startFetchedDateSpan;
			} else {
				trimmedStartDate = calendarEvent.getStartDate();
			}

			if (calendarEvent.getEndDate().after(endFetchedDateSpan)) {
				trimmedEndDate = endFetchedDateSpan;
			} else {
				trimmedEndDate = calendarEvent.getEndDate();
			}
		}
	}

	private int lastUsedCalendarPriority;
	private CalendarModel calendarModel;
	private CalendarViewModelUpdate lastTransformedUpdate;

	private PodioListFragment.ListPositionState retainedScrollPosition = new PodioListFragment.ListPositionState();
	private TimeDirection isProcessingRequest = null;
	private boolean allowAnyFuturePageRequests = true;
	private boolean allowAnyPastPageRequests = true;
	/**
	 * This is captured once at construction and is the baseline for hasTimeZoneChanged.
	 */
	private TimeZone currentTimeZone = Calendar.getInstance().getTimeZone();

	/***
	 * Creates a new instance of the CalendarListViewModel which will create its
	 * own model for making async calls to fetch event data.
	 */
	public CalendarListViewModel() {
		// create data model and set self as data observer
		calendarModel = new CalendarModel();
		calendarModel.registerObserver(this);
	}

	/***
	 * Creates a new instance of the CalendarListViewModel which will create its
	 * own model for making async calls to fetch event data. This overloaded
	 * constructor allows filtering the model by sending in the space id.
	 * 
	 * @see CalendarModel
	 * 
	 * @param spaceId
	 *            a specific workspace id that you want to filter the query to
	 *            fetch data from.
	 */
	public CalendarListViewModel(int spaceId) {
		// create data model and set self as data observer
		calendarModel = new CalendarModel(spaceId);
		calendarModel.registerObserver(this);
	}

	/***
	 * Creates the view model update to be sent to the fragment.
	 * 
	 * @param timeDirection
	 *            , the direction which the rows are added to, used to calculate
	 *            the correct scroll space to be taken into account
	 * @param transformData
	 *            , the data structure which holds all view model rows
	 * @param lastTransformedUpdate
	 *            , last received update, used to retrieve last viewmodel rows
	 *            if any have been successfully updated previously
	 * @return the newly created view model update
	 */
	private CalendarViewModelUpdate createViewModelUpdate(
			TimeDirection timeDirection,
			ViewModelTransformDataStructure transformData,
			CalendarViewModelUpdate lastTransformedUpdate) {
		List<CalendarRowViewModel> sortedTransformation = transformData
				.getSortedTransformation(timeDirection, lastTransformedUpdate);
		CalendarViewModelUpdate newTransformedUpdate;

		if (timeDirection == TimeDirection.PAST) {
			// This path needs an earlier update, because PAST rows are always merged into the
			// previous list. The difference in size is the number of rows prepended above the old
			// ones, and it becomes the scroll offset. For example, 10 old rows growing to 16 rows
			// gives an offset of 6.
			int newRows = sortedTransformation.size()
					- lastTransformedUpdate.getViewModelRowsUpdate().size();

			newTransformedUpdate = new CalendarViewModelUpdate(
					sortedTransformation,
					transformData.getIndexOfTodayHeader(sortedTransformation),
					transformData.getIndexOfLastTodayRow(sortedTransformation),
					timeDirection, newRows);
		} else {
			newTransformedUpdate = new CalendarViewModelUpdate(
					sortedTransformation,
					transformData.getIndexOfTodayHeader(sortedTransformation),
					transformData.getIndexOfLastTodayRow(sortedTransformation),
					timeDirection);
		}
		return newTransformedUpdate;
	}

	/***
	 * Handles case when service returns no error but has empty contents to show
	 * for the selected time direction.
	 */
	private CalendarViewModelUpdate handleEmptyEventsCase(
			TimeDirection timeDirection, Collection<CalendarEvent> events) {

		CalendarViewModelUpdate update = null;

		// A null result means there are events and the caller must transform them. Empty PAST or
		// FUTURE pages return the previous update unchanged, while an empty BOTH builds the fixed
		// today and upcoming placeholder list.
		if (events.size() == 0) {
			if (timeDirection == TimeDirection.PAST
					|| timeDirection == TimeDirection.BOTH) {
				allowAnyPastPageRequests = false;
			}
			if (timeDirection == TimeDirection.FUTURE
					|| timeDirection == TimeDirection.BOTH) {
				allowAnyFuturePageRequests = false;
			}

			if (timeDirection == TimeDirection.BOTH) {
				ArrayList<CalendarRowViewModel> viewModels = new ArrayList<CalendarRowViewModel>();

				viewModels.add(new CalendarHeaderRowViewModel(
						CalendarHeaderRowViewModel.HeaderType.TODAY));
				viewModels.add(new CalendarEmptyEventRowViewModel(
						CalendarHeaderRowViewModel.HeaderType.TODAY));
				viewModels.add(new CalendarHeaderRowViewModel(
						CalendarHeaderRowViewModel.HeaderType.UPCOMPING));
				viewModels.add(new CalendarEmptyEventRowViewModel(
						CalendarHeaderRowViewModel.HeaderType.UPCOMPING));

				// The list starts with the today header, so its index is 0. -1 marks that there is
				// no last today row to compute.
				update = new CalendarViewModelUpdate(viewModels, 0, -1,
						timeDirection);
			} else {
				update = lastTransformedUpdate;
			}
		}

		return update;
	}

	/***
	 * Goes through all dates in the retrieved date range and correctly
	 * display start, end and interval days.
	 * 
	 * @param event
	 * @param dateRange
	 * @param transformData
	 * @param eventProvider
	 */
	private void handleMultipleEvents(CalendarEvent event,
			ArrayList<Date> dateRange,
			ViewModelTransformDataStructure transformData,
			CalendarEventRangeProvider eventProvider) {

		// Callers pass a range of two or more dates. The first and last dates are removed here, so
		// the loop below sees only the days strictly between them. The first row runs from the
		// trimmed start to the first date's day, and the last row from the last date to the
		// trimmed end.
		transformData.createStartIntermediateEventAndHeaderRows(event,
				eventProvider.getTrimmedStartDate(), dateRange.remove(0));

		Date finalEventLastDay = dateRange.remove(dateRange.size() - 1);

		// add all but first and last element of event
		for (Date intermediateDate : dateRange) {
			transformData.createIntermediateEventAndHeaderRows(event,
					intermediateDate);
		}

		// add final day
		transformData.createEndIntermediateEventAndHeaderRows(event,
				finalEventLastDay, eventProvider.getTrimmedEndDate());
	}

	/***
	 * Checks helper function for validating if any of the calendar setting has
	 * changed since previous calendar data fetches. It validates based on
	 * previously set priority, if the registered priority in the calendar
	 * settings differs, then the setting has been changed.
	 * 
	 * @return true if current running settings differs from last run settings.
	 *         Otherwise it will return false.
	 */
	public boolean hasCalendarPrioritySettingsChanged() {
		return lastUsedCalendarPriority != Preferences.getCalendarSetting();
	}

	/***
	 * Checks if the time zone has changed since last used.
	 * 
	 * @return if the time zone differs from last used then return true
	 */
	public boolean hasTimeZoneChanged() {
		TimeZone newTimeZone = Calendar.getInstance().getTimeZone();

		return !newTimeZone.equals(currentTimeZone);
	}

	/***
	 * Called when observing activity is notified to take action. Since this
	 * activity only have one inner observer which is the data model, it there,
	 * we can only get notifications from he observables registered. Any updated
	 * from the data model will come here.
	 */
	@Override
	public void onModelChanged(CalendarModel.CalendarModelUpdate modelUpdate) {
		PodioLog.printInfo("CAL",
				"VM got notified with "
						+ modelUpdate.getEvents().size()
						+ " number of calendar event elements");

		lastTransformedUpdate = transformModelToViewModel(modelUpdate,
				lastTransformedUpdate);

		// Fresh data clears any retained position, so the list is not restored to an offset that
		// belonged to the old rows. getLastCalendarViewModelUpdate sets the position again when
		// replaying.
		lastTransformedUpdate.setLastRetainedScrollPosition(null);
		notifyObservers(lastTransformedUpdate);
		// Cleared only after observers have been notified, so new page requests stay blocked while
		// this update is delivered.
		isProcessingRequest = null;
	}

	/***
	 * Refreshes all loaded data pages with new data. This is done by removing
	 * all set data and request all visible pages from the server.
	 */
	public boolean refeshCurrentPages() {
		boolean isRefreshStarted = false;

		if (isProcessingRequest == null) {
			CalendarViewModelUpdate previousUpdate = lastTransformedUpdate;
			try {

				// Setting BOTH blocks every page request until the refresh result arrives. The
				// previous update is dropped so the result is not merged with old rows.
				isProcessingRequest = TimeDirection.BOTH;
				lastUsedCalendarPriority = Preferences.getCalendarSetting();
				lastTransformedUpdate = null;

				calendarModel.setPriority(lastUsedCalendarPriority);
				calendarModel.refreshModelData();

				isRefreshStarted = true;
			} catch (IllegalArgumentException iae) {
				isProcessingRequest = null;
				lastTransformedUpdate = previousUpdate;
			}
		}

		return isRefreshStarted;
	}

	/***
	 * Fires a call to fetch more data from the system that will be added either
	 * above or below the registered elements. All new items will be added to
	 * the list of elements in the respected direction if there are any fetched
	 * elements.
	 * 
	 * @return true if the request was started, otherwise false
	 */
	public boolean requestPage(TimeDirection pageDirection) {
		boolean isRequestStarted = false;

		// A page is refused while the same direction is loading, or while a full refresh (BOTH) is
		// running. A PAST page may start while a FUTURE page is still loading. isProcessingRequest
		// is reset to null only in onModelChanged.
		if ((isProcessingRequest != pageDirection)
				&& (isProcessingRequest != TimeDirection.BOTH)) {
			// Once a direction has returned no events, its flag stays false until the object is
			// recreated, so further pages in that direction are never requested. BOTH needs both
			// flags to be true.
			if (pageDirection != TimeDirection.PAST || allowAnyPastPageRequests) {
				if (pageDirection != TimeDirection.FUTURE
						|| allowAnyFuturePageRequests) {
					if (pageDirection != TimeDirection.BOTH
							|| (allowAnyPastPageRequests && allowAnyFuturePageRequests)) {
						TimeDirection previousRequest = isProcessingRequest;
						try {
							// The placeholder row is shown only when paging in one direction. A
							// BOTH refresh rebuilds the whole list, so no placeholder is added.
							if (pageDirection != TimeDirection.BOTH) {
								showLoadingRowViewModel(pageDirection);
							}

							// The priority is stored before the fetch so
							// hasCalendarPrioritySettingsChanged compares against the value
							// actually used.
							lastUsedCalendarPriority = Preferences
									.getCalendarSetting();
							isProcessingRequest = pageDirection;

							calendarModel.fetchData(pageDirection,
									lastUsedCalendarPriority);

							isRequestStarted = true;
						} catch (IllegalArgumentException iae) {
							isProcessingRequest = previousRequest;
							if (pageDirection != TimeDirection.BOTH
									&& lastTransformedUpdate != null) {
								notifyObservers(lastTransformedUpdate);
							}
						}
					}
				}
			}
		}
		return isRequestStarted;
	}

	/**
	 * A copy of the current rows plus one loading row is sent to the observers.
	 * lastTransformedUpdate is left unchanged, so the next merge does not contain the loading row,
	 * and an earlier update is required here.
	 */
	private void showLoadingRowViewModel(TimeDirection timeDirection) {
		List<CalendarRowViewModel> listWithLoadingRow = new ArrayList<CalendarRowViewModel>(
				lastTransformedUpdate.getViewModelRowsUpdate());

		CalendarLoadingRowViewModel loadingRow = new CalendarLoadingRowViewModel();

		if (timeDirection == TimeDirection.PAST) {
			listWithLoadingRow.add(0, loadingRow);
		} else {
			listWithLoadingRow.add(loadingRow);
		}

		notifyObservers(new CalendarViewModelUpdate(listWithLoadingRow,
				lastTransformedUpdate.getIndexOfTodayRow(),
				lastTransformedUpdate.getIndexOfLastTodayRow(), timeDirection));
	}

	/***
	 * Transforms the events of a model update to calendar row view models.
	 * 
	 * @param modelUpdate
	 *            , holds the collection of events to be transformed and the
	 *            start and end boundary of the fetched date span, to which
	 *            the events are trimmed.
	 * @param lastTransformedUpdate
	 *            , last transformed update whose rows the new rows are merged
	 *            with, if any
	 * @return CalendarViewModelUpdate the internal transformation of
	 *         CalendarEvent elements which better suits view rendering
	 */
	private CalendarViewModelUpdate transformModelToViewModel(
			CalendarModel.CalendarModelUpdate modelUpdate,
			CalendarViewModelUpdate lastTransformedUpdate) {

		Collection<CalendarEvent> events = modelUpdate.getEvents();
		TimeDirection timeDirection = modelUpdate.getTimeDirection();
		ViewModelTransformDataStructure transformData;

		CalendarViewModelUpdate returnValue = handleEmptyEventsCase(
				timeDirection, events);

		if (returnValue == null) {
			transformData = new ViewModelTransformDataStructure();

			for (CalendarEvent event : events) {

				CalendarEventRangeProvider eventProvider = new CalendarEventRangeProvider(
						event, modelUpdate.getStartFetchedDateSpan(),
						modelUpdate.getEndFetchedDateSpan());
				ArrayList<Date> dateRange = new ArrayList<Date>(
						eventProvider.getDateRange());

				if (dateRange.size() == 1) {
					transformData.createEventAndHeaderRows(event,
							eventProvider.getTrimmedStartDate(),
							eventProvider.getTrimmedEndDate());
				} else {
					handleMultipleEvents(event, dateRange, transformData,
							eventProvider);
				}
			}

			// When a full refresh or future page has no event starting after the moment this
			// structure was created, paging into the future is turned off.
			if (timeDirection != TimeDirection.PAST
					&& !transformData.hasAnyEventsUpcoming()) {
				allowAnyFuturePageRequests = false;
			}

			// This runs after all events have been added, so the check for today's events and the
			// upcoming flag see the complete set.
			transformData.createEmptyEventsAndHeaders(timeDirection);
			returnValue = createViewModelUpdate(timeDirection, transformData,
					lastTransformedUpdate);
		}

		return returnValue;
	}

	/***
	 * Notifies the observers again with the last transformed list of elements
	 * together with the retained scroll position.
	 */
	public void getLastCalendarViewModelUpdate() {
		// This replays the last update with the scroll position stored by
		// setCurrentScrollPosition. It needs at least one earlier update.
		lastTransformedUpdate.setLastRetainedScrollPosition(retainedScrollPosition);
		notifyObservers(lastTransformedUpdate);
	}
	
	/**
	 * Sets current list meta data such as view position and its top offset.
	 * 
	 * @param lastPosition
	 * @param lastPositionTop
	 */
	public void setCurrentScrollPosition(int lastPosition, int lastPositionTop) {
		retainedScrollPosition.setListViewPosition(lastPosition);
		retainedScrollPosition.setListViewTop(lastPositionTop);
	}
	
	/***
	 * Calendar full view model update container object. Used to transfer data
	 * between the model and view.
	 */
	public static class CalendarViewModelUpdate {
		private Collection<CalendarRowViewModel> viewModelRowsUpdate;
		private int indexOfTodayRow = -1;
		private int indexOfLastTodayRow = -1;
		private int scrollPositionOffset = 0;
		private boolean shouldUpdateScrollPosition = false;
		private PodioListFragment.ListPositionState retainedScrollPosition;

		/***
		 * Creates a calendar view model update from a given collection of row
		 * view models. Sets correct date reference for start end end row of
		 * todays' date.
		 * 
		 * @param viewModelRowsUpdate
		 *            a collection of CalendarRowViewModel elements
		 * @param indexOfTodayRow
		 *            the first row with todays date
		 * @param indexOfLastTodayRow
		 *            the last row with todays date
		 * @param timeDirection
		 *            the direction of scrolling direction for newly created
		 *            elements
		 */
		public CalendarViewModelUpdate(
				Collection<CalendarRowViewModel> viewModelRowsUpdate,
				int indexOfTodayRow, int indexOfLastTodayRow,
				TimeDirection timeDirection) {

			init(viewModelRowsUpdate, indexOfTodayRow, indexOfLastTodayRow,
					timeDirection, 0);
		}

		/***
		 * Creates a calendar view model update from a given collection of row
		 * view models. Sets correct date reference for start end end row of
		 * todays' date.
		 * 
		 * @param viewModelRowsUpdate
		 *            a collection of CalendarRowViewModel elements
		 * @param indexOfTodayRow
		 *            the first row with todays date
		 * @param indexOfLastTodayRow
		 *            the last row with todays date
		 * @param timeDirection
		 *            the direction scrolling direction for newly created
		 *            elements
		 * @param numberOfNewlyCreatedRows
		 *            sets the total elements created from the update
		 */
		public CalendarViewModelUpdate(
				Collection<CalendarRowViewModel> viewModelRowsUpdate,
				int indexOfTodayRow, int indexOfLastTodayRow,
				TimeDirection timeDirection, int numberOfNewlyCreatedRows) {
			init(viewModelRowsUpdate, indexOfTodayRow, indexOfLastTodayRow,
					timeDirection, numberOfNewlyCreatedRows);
		}

		/***
		 * Gets the last visual view row with todays date.
		 * 
		 * @return the index of the last row with todays date
		 */
		public int getIndexOfLastTodayRow() {
			return indexOfLastTodayRow;
		}

		/***
		 * Gets the first visual view row with todays date.
		 * 
		 * @return the index of the first row with todays date
		 */
		public int getIndexOfTodayRow() {
			return indexOfTodayRow;
		}

		/***
		 * Gets the requested size for required list scroll offset to take into
		 * account.
		 * 
		 * @return how much offset to scroll in view
		 */
		public int getScrollPositionOffset() {
			return scrollPositionOffset;
		}

		/***
		 * Whether or not the list should update its scroll position
		 * 
		 * @return true if it should update scroll position, otherwise false
		 */
		public boolean getShouldUpdateScrollPosition() {
			return shouldUpdateScrollPosition;
		}
		

		public void setLastRetainedScrollPosition(PodioListFragment.ListPositionState retainedScrollPosition) {
			this.retainedScrollPosition = retainedScrollPosition;
		}

		/**
		 * Retrieves the lastly used retained scroll position.
		 * 
		 * @return Any previously retained scroll position
		 */
		public PodioListFragment.ListPositionState getLastRetainedScrollPosition() {
			return retainedScrollPosition;
		}
		
		/***
		 * Gets defined row view models to synchronize the calendar view
		 * 
		 * @return collection the full calendar list
		 */
		public List<CalendarRowViewModel> getViewModelRowsUpdate() {
			// A new list is returned on each call, so callers can change it without affecting this
			// update.
			return new ArrayList<CalendarRowViewModel>(viewModelRowsUpdate);
		}

		/**
		 * Shared by both constructors. A scroll update is requested only for PAST pages that
		 * actually added rows, so rows prepended above the visible ones can be offset by their
		 * count. FUTURE and BOTH updates never ask the list to move.
		 */
		private void init(
				Collection<CalendarRowViewModel> viewModelRowsUpdate,
				int indexOfTodayRow, int indexOfLastTodayRow,
				TimeDirection timeDirection, int numberOfNewlyCreatedRows) {

			this.viewModelRowsUpdate = viewModelRowsUpdate;
			this.indexOfTodayRow = indexOfTodayRow;
			this.indexOfLastTodayRow = indexOfLastTodayRow;
			this.scrollPositionOffset = numberOfNewlyCreatedRows;

			if (timeDirection == TimeDirection.PAST
					&& numberOfNewlyCreatedRows > 0) {
				shouldUpdateScrollPosition = true;
			}
		}
	}
}
