/*
 * Converts timestamps between UTC "yyyy-MM-dd HH:mm:ss" strings, local Date/Calendar values and
 * display text, and builds date and time strings from separate fields. Incoming strings are always
 * read by the UTC formatter; shown values are produced in the zone last passed to setTimeZone or
 * in the device default zone. The shared static formatters are not thread-safe, so the methods
 * that use them are static synchronized and share the class lock with setTimeZone.
 */
package com.jalsalio.utils;

import android.annotation.SuppressLint;
import android.text.format.DateUtils;

import com.jalsalio.application.PodioApplication;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings("deprecation")
public class DateHelper {

	/**
	 * Reads incoming strings; the static block pins it to UTC, and setTimeZone never changes it.
	 */
	private static final SimpleDateFormat utcFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	/**
	 * Same pattern as utcFormat, but in the zone given to setTimeZone; it turns parsed UTC
	 * instants into local wall-clock text.
	 */
	private static final SimpleDateFormat localFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.ENGLISH);

	private static final SimpleDateFormat timeFormat = new SimpleDateFormat(
			"HH:mm:ss", Locale.ENGLISH);

	/**
	 * Zone applied to the Calendar in parseMillis and to the "now" Calendar in formatRelativeDate;
	 * kept in step with the formatters by setTimeZone.
	 */
	private static TimeZone timeZone = TimeZone.getDefault();

	static {
		utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Gives the local formatters and the timeZone field the device zone until a caller sets
		// another.
		setTimeZone(TimeZone.getDefault());
	}

	/**
	 * Get the order of numbers for the date format.
	 */
	public static String getDateOrder() {
		char[] dayMonthYearOrder;
		// Get the date format pattern from system preferences.
		try {
			dayMonthYearOrder = android.text.format.DateFormat
					.getDateFormatOrder(PodioApplication.getAppContext());
		} catch (IllegalArgumentException e) {
			// Fallback when the system order can't be read, which yields "MM/dd/yyyy".
			dayMonthYearOrder = new char[] { 'M', 'd', 'y' };
		}
		final StringBuilder pattern = new StringBuilder();
		for (int i = 0; i < dayMonthYearOrder.length; i++) {
			pattern.append(dayMonthYearOrder[i]).append(dayMonthYearOrder[i]);
			// Matches 'y' or 'Y' and doubles the letter again, so the year gets four letters; for
			// the order d, M, y the loop builds "dd/MM/yyyy/".
			if ("Y".equalsIgnoreCase(dayMonthYearOrder[i] + "")) {
				pattern.append(dayMonthYearOrder[i]).append(dayMonthYearOrder[i]);
			}
			pattern.append("/");
		}
		// Drops the slash that the loop adds after the last part.
		return pattern.substring(0, pattern.length() - 1);
	}

	public static Calendar getCalendar(String dateString) {
		// An unparseable string falls back to the current time, not an exception.
		Date d = parseDate(dateString);
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return c;
	}

	public static Calendar parseCalendar(String dateString) {
		return getCalendar(dateString);
	}

	public static String formatDate(String dateFormatPattern, int year,
			int monthOfYear, int dayOfMonth) {
		SimpleDateFormat format = new SimpleDateFormat(dateFormatPattern,
				Locale.ENGLISH);
		// The deprecated constructor takes the year minus 1900 and a 0-based month, so monthOfYear
		// 0 is January; the result is local midnight of that day.
		return format.format(new Date(year - 1900, monthOfYear, dayOfMonth));
	}

	public static String formatTime(String timeFormatPattern, int hourOfDay,
			int minute) {
		SimpleDateFormat format = new SimpleDateFormat(timeFormatPattern,
				Locale.ENGLISH);
		format.setTimeZone(TimeZone.getDefault());
		// Year 70, month 0, day 1 is the epoch date. Only the hour and minute matter here, and
		// they come back unchanged because the format uses the same default zone as the
		// constructor.
		return format.format(new Date(70, 0, 1, hourOfDay, minute));
	}

	/**
	 * Parses a UTC formatted date into a local date object.
	 */
	public static synchronized Date parseDate(String date) {
		try {
			// Parsing in UTC, formatting in the local zone and parsing back with the same local
			// formatter keeps the instant, truncated to whole seconds.
			Date utcDate = utcFormat.parse(date);
			String dateString = localFormat.format(utcDate);
			return localFormat.parse(dateString);
		} catch (ParseException e) {
			// Unparseable input yields the current time, so callers can't tell it apart from a
			// real "now".
			return new Date();
		}
	}

	public static int getDayOfMonth(String dateString) {
		Date dateUtc = parseDate(dateString);
		Calendar d = Calendar.getInstance();
		d.setTime(dateUtc);
		return d.get(Calendar.DAY_OF_MONTH);
	}

	public static String formatDateParts(int year, int monthOfYear,
			int dayOfMonth) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
				Locale.ENGLISH);
		try {
			// monthOfYear is 0-based, so 1 is added before parsing. The parse and format round
			// trip zero-pads the parts: month index 2 and day 5 become "-03-05". Under default
			// lenient parsing, out-of-range days roll over: day 32 of month index 0 becomes
			// "-02-01".
			return format.format(format.parse(year + "-"
					+ (monthOfYear + 1) + "-" + dayOfMonth));
		} catch (ParseException e) {
			DebugLog.d("Unable to parse date");
		}
		return "";
	}

	public static String formatHourMinute(int hourOfDay, int minute) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss",
				Locale.ENGLISH);
		// Seconds are always zero, so hour 9 and minute 5 give "09:05:00".
		return format.format(new Date(70, 0, 1, hourOfDay, minute));
	}

	public static int getHourOfDay(String dateString) {
		Date dateUtc = parseDate(dateString);
		Calendar d = Calendar.getInstance();
		d.setTime(dateUtc);
		// Hour, minute, month, day and year getters read the value in the device default zone;
		// MONTH is 0-based.
		return d.get(Calendar.HOUR_OF_DAY);
	}

	public static int getMinuteOfHour(String dateString) {
		Date dateUtc = parseDate(dateString);
		Calendar d = Calendar.getInstance();
		d.setTime(dateUtc);
		return d.get(Calendar.MINUTE);
	}

	public static int getMonthOfYear(String dateString) {
		Date dateUtc = parseDate(dateString);
		Calendar d = Calendar.getInstance();
		d.setTime(dateUtc);
		return d.get(Calendar.MONTH);
	}
	
	@SuppressLint("NewApi")
	public static synchronized String formatRelativeDate(String utcDate) {
		// Null or empty input yields an empty string before any parsing.
		if (utcDate == null || utcDate.length() <= 0) {
			return "";
		}

		try {
			Date date = utcFormat.parse(utcDate);
			String dateString = localFormat.format(date);
			Date dateUtc = localFormat.parse(dateString);

			// Same instant as the parsed date, in epoch milliseconds.
			long calendarSync = DateHelper.parseMillis(utcDate);
			Calendar date2 = Calendar.getInstance();
			date2.setTimeZone(timeZone);
			// Positive for past timestamps; a future one gives a negative difference, which rounds
			// to zero or below and ends in the time format.
			long timeDiff = date2.getTimeInMillis() - calendarSync;

			// Days and weeks are rounded to the nearest whole number.
			long days = (long) ((timeDiff / 8.64e+7) + 0.5);
			// Adding 0.5 before truncating rounds to the nearest week, so weeks becomes 1 once the
			// difference reaches 3.5 days (302,400,000 ms). Likewise days becomes 1 from 12 hours:
			// at 13 hours, 0.54 + 0.5 truncates to 1.
			long weeks = (long) ((timeDiff / 6.048e+8) + 0.5);

			final Calendar today = Calendar.getInstance();
			final Calendar calendar = Calendar.getInstance();
			calendar.setTime(dateUtc);

			// The earlier-calendar-year check comes first, so a timestamp from an earlier calendar
			// year gets the short date format even if it is only hours old.
			if (calendar.get(Calendar.YEAR) < today.get(Calendar.YEAR)) {
				// Get date format for previous year.
				return DateFormat.getDateInstance(DateFormat.SHORT).format(
						dateUtc);
			} else if (weeks > 0) {
				// Get date format for dates at least about half a week old
				return DateFormat.getDateInstance(DateFormat.MEDIUM).format(
						dateUtc);
			} else if (days > 0) {
				// Short weekday names are indexed by DAY_OF_WEEK (1 for Sunday through 7); index 0
				// of that array is unused.
				return DateFormatSymbols.getInstance().getShortWeekdays()[calendar
						.get(Calendar.DAY_OF_WEEK)];
			}
			// Get time format for recent dates
			return DateFormat.getTimeInstance(DateFormat.SHORT).format(
					dateUtc);
		} catch (ParseException e) {
			return "";
		}
	}

	/**
	 * Formats a UTC date as a local date, optionally including the time.
	 * Returns the input unchanged if it can not be parsed.
	 */
	public static synchronized String formatDateTime(String utcDate, boolean includeTime) {
		try {
			Date date = utcFormat.parse(utcDate);
			String dateString = localFormat.format(date);
			Date dateUtc = localFormat.parse(dateString);

			if (includeTime) {
				return DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
						DateFormat.SHORT).format(dateUtc);
			}
			return DateFormat.getDateInstance(DateFormat.MEDIUM).format(dateUtc);
		} catch (ParseException e) {
			// Unparseable input is returned as it was given.
			return utcDate;
		}
	}

	public static String getRelativeTime(String utcDate) {
		// Measures against the current device time.
		return getRelativeTimeSpan(utcDate, Calendar.getInstance()
				.getTimeInMillis());
	}

	/**
	 * Package-private with an explicit "now", so the output is reproducible for a fixed reference
	 * time.
	 */
	static String getRelativeTimeSpan(String utcDate, long now) {
		if (utcDate == null || utcDate.length() <= 0) {
			throw new IllegalArgumentException(
					"UTC date and time can not be null or empty.");
		}
		long milliSeconds = parseMillis(utcDate);
		// A resolution of 1000 ms makes seconds the smallest unit reported, such as "5 seconds
		// ago".
		return DateUtils
				.getRelativeTimeSpanString(milliSeconds, now, 1000L).toString();
	}

	public static synchronized long parseMillis(String utcDate) {
		try {
			Date date = utcFormat.parse(utcDate);
			Calendar c = Calendar.getInstance();
			c.setTimeZone(timeZone);
			c.setTime(date);
			// setTime fixes the instant, so the result equals the parsed instant in epoch
			// milliseconds whatever the Calendar zone.
			return c.getTimeInMillis();
		} catch (ParseException e) {
			// Unlike parseDate, bad input fails here with an unchecked exception.
			throw new IllegalArgumentException(e);
		}
	}

	public static int getYear(String dateString) {
		Date dateUtc = parseDate(dateString);
		Calendar d = Calendar.getInstance();
		d.setTime(dateUtc);
		return d.get(Calendar.YEAR);
	}

	public static boolean isSameDay(Calendar cal1, Calendar cal2) {
		// Each calendar's fields are read in its own zone, so two calendars in different zones
		// holding the same instant can compare unequal.
		return ((cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) && (cal1
				.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)));
	}

	/**
	 * Sets the formatters to use the specific timezone.
	 */
	public static synchronized void setTimeZone(TimeZone timeZone) {
		// utcFormat is left in UTC; only the local-side formatters follow the new zone.
		localFormat.setTimeZone(timeZone);
		dateFormat.setTimeZone(timeZone);
		timeFormat.setTimeZone(timeZone);
		DateHelper.timeZone = timeZone;
	}
}
