/*
 * Builds the title of a calendar section header row, either from a fixed HeaderType or from a
 * date. A date that falls on today or tomorrow maps to the localized TODAY or TOMORROW title. Any
 * other date shows as month and day, with the year added only for another year. isToday is set
 * whenever the row resolves to today, so the list can style it.
 */
package com.jalsalio.mvvm.calendar;

import com.jalsalio.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarHeaderRowViewModel extends CalendarRowViewModel {

	public enum HeaderType {
		UPCOMPING, TODAY, TOMORROW;
	}

	private boolean isToday = false;
	private String title;

	/**
	 * UPCOMPING dates the row one day ahead of now; TODAY and TOMORROW both use the current
	 * moment.
	 */
	public static Date headerTypeToIndexDate(HeaderType type) {
		Date indexDate;
		if (type == HeaderType.UPCOMPING) {
			// Add one day to today to ensure that we start at tomorrow
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			indexDate = calendar.getTime();
		} else {
			indexDate = Calendar.getInstance().getTime();
		}
		return indexDate;
	}

	public CalendarHeaderRowViewModel(HeaderType type) {
		super(CalendarRowType.HEADER);
		this.setIndexDate(headerTypeToIndexDate(type));
		this.title = formatHeaderTitle(type);
	}

	public CalendarHeaderRowViewModel(Date headerDate) {
		super(CalendarRowType.HEADER, headerDate);
		this.title = formatHeaderTitle(headerDate);
	}

	private String formatHeaderTitle(Date date) {
		Calendar calendarDate = Calendar.getInstance();
		calendarDate.setTime(date);

		Calendar today = Calendar.getInstance();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);

		boolean sameYear = today.get(Calendar.YEAR) == calendarDate.get(Calendar.YEAR);
		boolean sameDayOfYear = today.get(Calendar.DAY_OF_YEAR) == calendarDate.get(Calendar.DAY_OF_YEAR);
		// Compares the calendar year and day of year in the default time zone, ignoring the time
		// of day.
		if (sameYear && sameDayOfYear) {
			// date is today
			isToday = true;
			return formatHeaderTitle(HeaderType.TODAY);
		} else {
			boolean tomorrowDayOfYear = tomorrow.get(Calendar.YEAR) == calendarDate.get(Calendar.YEAR)
					&& tomorrow.get(Calendar.DAY_OF_YEAR) == calendarDate.get(Calendar.DAY_OF_YEAR);
			if (tomorrowDayOfYear) {
				return formatHeaderTitle(HeaderType.TOMORROW);
			} else {
				SimpleDateFormat format;
				// The title shows the full month name and the day number, plus a four-digit year
				// when the year differs from the current one.
				if (!sameYear) {
					format = new SimpleDateFormat("MMMM d, yyyy");
				} else {
					format = new SimpleDateFormat("MMMM d");
				}
				format.setTimeZone(calendarDate.getTimeZone());
				return format.format(calendarDate.getTime());
			}
		}
	}

	private String formatHeaderTitle(HeaderType type) {
		String headerTitle = null;
		if (type == HeaderType.TODAY) {
			isToday = true;
			headerTitle = getContext().getString(R.string.today);
		} else if (type == HeaderType.UPCOMPING) {
			headerTitle = getContext().getString(R.string.upcoming);
		} else if (type == HeaderType.TOMORROW) {
			headerTitle = getContext().getString(R.string.tomorrow);
		}
		return headerTitle;
	}

	public String getTitle() {
		return title;
	}

	public boolean isToday() {
		return isToday;
	}
}
