/*
 * Identifies a calendar day by year and day-of-year so events can be grouped, sorted and looked up
 * per day; equals, hashCode and compareTo all use only those two fields.
 */
package com.jalsalio.mvvm.calendar;

import java.util.Calendar;
import java.util.Date;

/**
 * Helper class to wrap two integers used to indicate a day. And idea is to use this as a map key, where
 * the map represents a day.
 */
public class DayKey implements Comparable<DayKey> {

	private int dayOfYear;
	private int year;

	public DayKey(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Both fields come from the default time zone at construction, so one Date can map to a
		// different day in another zone.
		this.dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
		this.year = calendar.get(Calendar.YEAR);
	}

	@Override
	public int compareTo(DayKey another) {
		// Year decides first, so a key with day 2 of year Y+1 sorts after day 365 of year Y.
		if (this.year < another.year) {
			return -1;
		} else if (this.year > another.year) {
			return 1;
		} else if (this.dayOfYear < another.dayOfYear) {
			return -1;
		} else if (this.dayOfYear > another.dayOfYear) {
			return 1;
		}
		return 0;
	}


	/**
	 * Only day and year are set; the time of day and the zone come from the moment of the call.
	 */
	public Calendar toCalendar() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_YEAR, this.dayOfYear);
		calendar.set(Calendar.YEAR, this.year);
		return calendar;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DayKey other = (DayKey) obj;
		if (dayOfYear != other.dayOfYear)
			return false;
		if (year != other.year)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Combines the same two fields that equals checks, keeping equal keys in one hash bucket.
		final int prime = 31;
		int result = 1;
		result = prime * result + dayOfYear;
		result = prime * result + year;
		return result;
	}
	
	

}
