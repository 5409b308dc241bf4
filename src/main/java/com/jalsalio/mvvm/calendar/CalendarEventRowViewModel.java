/*
 * Turns one calendar event into display strings for a list row: a title, a "space - app" subtitle,
 * and start and end times as HH:mm. Each constructor fills these strings through
 * handleStringContent and handleTime. The time getters first call isAllDayEvent, which throws
 * AllDayEventException when both times are blank, so the caller can show the all-day placeholder
 * instead.
 */
package com.jalsalio.mvvm.calendar;

import java.util.Calendar;
import java.util.Date;

public class CalendarEventRowViewModel extends CalendarRowViewModel {
	private static String allDayEventPlaceholder = "\u2014";
	private String endTime;
	private String eventTitle;
	private long itemRefId;
	private String spaceAndAppName;

	private String startTime;

	/**
	 * Uses the current date when date is null; only the hour and minute are reset, which is all
	 * that formatTime reads.
	 */
	private static Date getDateWithStartOfDayTime(Date date) {
		// Set start time of event to beginning of day
		Calendar startCal = Calendar.getInstance();
		if (date != null) {
			startCal.setTime(date);
		}
		startCal.set(Calendar.HOUR_OF_DAY, 0);
		startCal.set(Calendar.MINUTE, 0);
		return startCal.getTime();
	}

	public static String getAllDayEventPlaceholder() {
		return allDayEventPlaceholder;
	}

	private static Date getDateWithEndOfDayTime(Date date) {
		// Set end time of event to end of day
		Calendar endCal = Calendar.getInstance();
		if (date != null) {
			endCal.setTime(date);
		}
		endCal.set(Calendar.HOUR_OF_DAY, 23);
		endCal.set(Calendar.MINUTE, 59);
		return endCal.getTime();
	}

	/**
	 * Passes no start or end time, so this constructor always yields an all-day row dated at
	 * indexDate.
	 */
	public CalendarEventRowViewModel(Date indexDate, String eventTitle, String spaceName, String appName) {
		super(CalendarRowType.EVENT, indexDate);
		handleStringContent(eventTitle, spaceName, appName);
		handleTime(indexDate, indexDate, false, false, false, false);
	}

	public CalendarEventRowViewModel(String eventTitle, String spaceName, String appName,
			Date startDate, Date endDate, boolean hasStartTime, boolean hasEndTime) {
		super(CalendarRowType.EVENT, startDate);
		handleStringContent(eventTitle, spaceName, appName);
		handleTime(startDate, endDate, hasStartTime, hasEndTime, false, false);
	}

	/**
	 * isStartOfIntermediateEvents forces the end time to 23:59 even if one is given, and
	 * isEndOfIntermediateEvents forces the start time to 00:00 and marks the start side as
	 * all-day.
	 */
	public CalendarEventRowViewModel(String eventTitle, String spaceName, String appName,
			Date startDate, Date endDate, boolean hasStartTime, boolean hasEndTime,
			boolean isStartOfIntermediateEvents, boolean isEndOfIntermediateEvents) {
		super(CalendarRowType.EVENT, startDate);
		handleStringContent(eventTitle, spaceName, appName);
		handleTime(startDate, endDate, hasStartTime, hasEndTime, isStartOfIntermediateEvents,
				isEndOfIntermediateEvents);
	}

	private String formatSpaceAndAppName(String spaceName, String appName) {
		// For example, space "Sales" and app "Leads" give "Sales - Leads", while a null space
		// gives only the app name.
		return spaceName != null ? spaceName + " - " + appName : appName;
	}

	/**
	 * Zero-pads to a 24-hour HH:mm, so 9:05 becomes "09:05" and 14:30 stays "14:30"; a null date
	 * gives null.
	 */
	private String formatTime(Date date) {
		String time = null;
		if (date != null) {
			String hour = null;
			String minutes = null;

			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			int minute = cal.get(Calendar.MINUTE);
			minutes = "" + minute;
			if (minute < 10) {
				minutes = "0" + minute;
			}

			int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
			hour = "" + hourOfDay;
			if (hourOfDay < 10) {
				hour = "0" + hourOfDay;
			}
			time = hour + ":" + minutes;
		}
		return time;
	}

	/**
	 * isAllDayEvent must run first: it throws for an all-day row, so the blank string is never
	 * handed out.
	 */
	public String getEndTime() throws AllDayEventException {
		isAllDayEvent();
		return endTime;
	}

	public String getEventTitle() {
		return eventTitle;
	}

	public long getItemRefId() {
		return itemRefId;
	}

	public String getSpaceAndAppName() {
		return spaceAndAppName;
	}

	public String getStartTime() throws AllDayEventException {
		isAllDayEvent();
		return startTime;
	}

	private void handleStringContent(String eventTitle, String spaceName, String appName) {
		this.spaceAndAppName = formatSpaceAndAppName(spaceName, appName);
		this.eventTitle = eventTitle;
	}

	private void handleTime(Date startDate, Date endDate, boolean hasStartTime,
			boolean hasEndTime, boolean isStartOfIntermediateEvents, boolean isEndOfIntermediateEvents) {
		// Parse the time from the Date objects
		boolean isAllDayEvent = false;
		// The start side marks the row all-day when there is no start time or the start is forced
		// to midnight; a real end time below clears that mark again.
		if (hasStartTime && (!isEndOfIntermediateEvents)) {
			startTime = formatTime(startDate);
		} else {
			isAllDayEvent = true;
			startTime = formatTime(getDateWithStartOfDayTime(startDate));
		}

		if (hasEndTime && (!isStartOfIntermediateEvents)) {
			isAllDayEvent = false;
			endTime = formatTime(endDate);
		} else {
			endTime = formatTime(getDateWithEndOfDayTime(endDate));
		}

		// If the end time is not defined for a start time, set the end time the
		// same as the start time
		// i.e. XXX meeting starts at 4:00PM. Time to end is unknown.
		if ((hasStartTime) && (!hasEndTime)) {
			endTime = startTime;
		}

		/*
		 * If the event is an all day event, both start and end time should be
		 * blank.
		 */
		if (isAllDayEvent) {
			startTime = "";
			endTime = "";
		}
	}

	/**
	 * Check to see if the event is an all day event
	 * 
	 * @throws AllDayEventException
	 */
	private void isAllDayEvent() throws AllDayEventException {
		// Both strings are blank only when handleTime cleared them, so this is the single test for
		// an all-day row.
		if (startTime.isEmpty() && endTime.isEmpty()) {
			throw new AllDayEventException();
		}
	}

	public void setItemRefId(long refId) {
		this.itemRefId = refId;
	}

	/**
	 * Checked exception the time getters use to signal an all-day row to the caller.
	 */
	public static class AllDayEventException extends Exception {
		private static final long serialVersionUID = 8999813892403857285L;
	}
}
