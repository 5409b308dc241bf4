/*
 * Builds a header row for the calendar list, either from a date or from a fixed kind (today,
 * tomorrow or upcoming). Dates that fall today or tomorrow get the localized label; other dates
 * get month-and-day text, with the year added outside the current year. isToday records whether
 * the header is today's.
 */
package com.jalsalio.mvvm.calendar;

import com.jalsalio.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarHeaderRow extends CalendarItem {

	private String title;
	private boolean isToday=false;

	public enum HeaderType {
		UPCOMPING, TODAY,TOMORROW
	}


	public CalendarHeaderRow(Date date) {
		super(ItemType.HEADER, date);
		this.title = formatTitle(date);
	}

	public CalendarHeaderRow(HeaderType headerType) {
		super(ItemType.HEADER);
		this.setDate(dateFor(headerType));
		this.title = resolveTitle(headerType);
	}

	/**
	 * Sets isToday as a side effect for TODAY; a null headerType or no match gives null.
	 */
	private String resolveTitle(HeaderType headerType) {
		if (headerType == HeaderType.TODAY) {
			isToday = true;
			return getContext().getString(R.string.today);
		}
		if (headerType == HeaderType.UPCOMPING) {
			return getContext().getString(R.string.upcoming);
		}
		if (headerType == HeaderType.TOMORROW){
			return getContext().getString(R.string.tomorrow);
		}
		return null;
	}

	/**
	 * Compares year and day of year with the current clock, where tomorrow is today plus one day.
	 * A date this year but two days ahead falls through to the pattern MMMM d, formatted in the
	 * device's default locale.
	 */
	private String formatTitle(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		Calendar today = Calendar.getInstance();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		boolean thisYear = (today.get(Calendar.YEAR) == cal.get(Calendar.YEAR));
		boolean isToday = (today.get(Calendar.DAY_OF_YEAR) == cal
				.get(Calendar.DAY_OF_YEAR));
		boolean isTomorrow = (tomorrow.get(Calendar.DAY_OF_YEAR) == cal
				.get(Calendar.DAY_OF_YEAR));
		if (thisYear && isToday) {
			this.isToday = true;
			return resolveTitle(HeaderType.TODAY);
		}
		if (thisYear && isTomorrow){
			return resolveTitle(HeaderType.TOMORROW);
		}
		DateFormat sdf = thisYear ? new SimpleDateFormat("MMMM d")
				: new SimpleDateFormat("MMMM d, yyyy");
		sdf.setTimeZone(cal.getTimeZone());
		return sdf.format(cal.getTime());
	}

	public String getTitle() {
		return title;
	}

	public boolean isToday() {
		return isToday;
	}

	/**
	 * UPCOMPING gives the current time plus one day; every other type, including null, gives the
	 * current time.
	 */
	public static Date dateFor(HeaderType headerType) {
		if (headerType == HeaderType.UPCOMPING) {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DAY_OF_YEAR,1);
			return calendar.getTime();
		} else {
			return Calendar.getInstance().getTime();
		}
	}

}
