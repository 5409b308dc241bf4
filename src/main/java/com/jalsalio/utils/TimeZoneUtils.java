package com.jalsalio.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * All helpers share four static SimpleDateFormat instances that hold mutable parse state, so
 * every method that uses them is synchronized on the class.
 */
public class TimeZoneUtils {
	
	private static final SimpleDateFormat fromUtcFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	private static final SimpleDateFormat localFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	private static final SimpleDateFormat localFormatterDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
	private static final SimpleDateFormat localFormatterTime = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
	
	//set this as TimeZone.getDefault() in static for fallback
	private static TimeZone localTimeZone = TimeZone.getDefault(); 
	
	
	static {
		// Parsing with this formatter reads the text as UTC, while the local formatters use
		// whatever zone setLocalTimeZone last set, so reformatting a parsed date through
		// localFormatter moves it from UTC to local wall time.
		fromUtcFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		setLocalTimeZone(TimeZone.getDefault());
	}
	
	/**
	 * This method gets a string in the format that
	 * can be used for hints in gui right above the input
	 * fields.
	 * 
	 * @return String in the locale's date order, e.g. DD/MM/YYYY
	 */
	public static String getDateHint(Context context) {
		char[] dateOrder = DateFormat.getDateFormatOrder(context);
		StringBuilder dateSB = new StringBuilder();

		for (int i=0; i<dateOrder.length; i++) {
			dateSB.append(dateOrder[i]);
			dateSB.append(dateOrder[i]);
			// Only the year letter is written four times, so an order of d, M, y gives
			// "dd/MM/yyyy".
			if("Y".equalsIgnoreCase(dateOrder[i]+"")) {
				dateSB.append(dateOrder[i]);
				dateSB.append(dateOrder[i]);
			}
			
			dateSB.append("/");
		}

		// Drops the trailing "/"; an empty order array would make the length -1 and throw.
		return dateSB.substring(0, dateSB.length()-1);
	}
		
	
	/**
	 * Gets the calendar object for the currently selected
	 * local time.
	 * 
	 * @param utcDateWithTime The UTC date in string
	 * @return A Calendar instance.
	 */
	public static Calendar getLocalCalendarObjectFromUtc(String utcDateWithTime) {
		Date localDate = getLocalDateObjectFromUTC(utcDateWithTime);
		Calendar cal = Calendar.getInstance();
		cal.setTime(localDate);
		return cal;
	}
	
	/**
	 * Gets the date value in a custom date format from the local
	 * years, months and days.
	 * 
	 * @param format A non-null string of the format
	 */
	public static String getLocalCustomFormattedDateFromLocal(String format, int year, int monthOfYear, int dayOfMonth) {
		SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.ENGLISH);
		
		// The deprecated Date constructor takes years counted from 1900 and months from 0, so
		// 2024, 0, 15 becomes new Date(124, 0, 15), which is 15 January 2024 at local midnight.
		Date date = new Date(year-1900, monthOfYear, dayOfMonth);
		return formatter.format(date);
	}
	
	
	/**
	 * Gets the date in string on any custom format from local date
	 * that is in the default "YYYY-MM-DD" format
	 * 
	 * @param format The requested custom format.
	 * @param localDateNoTime The local date in string with no time.
	 * @return The formatted date, or the input if it could not be parsed
	 */
	public static synchronized String getLocalCustomFormattedDateFromLocalDate(String format, String localDateNoTime) {
		String localDate = localDateNoTime;
		
		try {
			Date date = localFormatterDate.parse(localDateNoTime);
			SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.ENGLISH);
			
			formatter.setTimeZone(TimeZone.getDefault());
			localDate = formatter.format(date);
		} catch (ParseException e) {
		}
		
		return localDate;
	}
	
	
	/**
	 * Gets the time value in a custom time format from the local
	 * hours and minutes.
	 * 
	 * @param format A non-null string of the format
	 */
	public static String getLocalCustomFormattedTimeFromLocal(String format, int hourOfDay, int minute) {
		SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.ENGLISH);
		formatter.setTimeZone(TimeZone.getDefault());
		// The date part is fixed at 1 January 1970 because only the hour and minute get formatted.
		return formatter.format(new Date(70, 0, 1, hourOfDay, minute));
	}
	
	
	/**
	 * Gets the time in a custom format from local time
	 * that is in the default "HH:mm:ss" format
	 * 
	 * @param format The requested custom format.
	 * @param localTimeNoDate The local time with no date.
	 * @return The formatted time, or the input if it could not be parsed
	 */
	public static synchronized String getLocalCustomFormattedTimeFromLocalTime(String format, String localTimeNoDate) {
		String localTime = localTimeNoDate;
		
		try {
			Date time = localFormatterTime.parse(localTimeNoDate);
			SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.ENGLISH);
			formatter.setTimeZone(TimeZone.getDefault());
			localTime = formatter.format(time);
		} catch (ParseException e) {
		}
		
		return localTime;
	}
	
	
	/**
	 * Calculates the milliseconds from epoch according to the calendar's date in 
	 * the local time.
	 *
	 */
	public static long getLocalDateInMillisFromLocal(int year, int monthOfYear, int dayOfMonth) {
		Date date = new Date(year-1900, monthOfYear, dayOfMonth);
		return date.getTime();
	}
	
	
	/**
	 * Converts a UTC date and time string into a Date in local time.
	 * Falls back to the current date if the input can not be parsed.
	 * 
	 * @param utcDateWithTime
	 * @return
	 */
	public static synchronized Date getLocalDateObjectFromUTC(String utcDateWithTime) {
		Date date;
		try {
			Date utcDate = fromUtcFormatter.parse(utcDateWithTime);
			String localStr = localFormatter.format(utcDate);
			// Reparsing the local text with the same local formatter gives back the same instant,
			// so this Date is the parsed UTC moment and not a date shifted by the offset.
			date = localFormatter.parse(localStr);
		} catch (ParseException e) {
			// Unparseable input falls back to the current time instead of throwing, so callers
			// can't tell bad input apart from "now".
			date = new Date();
		}
		return date;
	}
	
	
	/**
	 * Gets the day of the month for a local date in string format
	 * 
	 * @param date A date that is in local timezone in YYYY-MM-DD format 
	 * @return
	 */
	public static int getLocalDayFromLocal(String date) {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		formatter.setTimeZone(TimeZone.getDefault());
		try {
			Date localDate = formatter.parse(date);
			cal.setTime(localDate);
		} catch (ParseException e) {
		}
		// When the text can't be parsed, the calendar keeps the current time, so the result is
		// today's value; the other FromLocal getters behave the same way.
		return cal.get(Calendar.DATE);
	}
	
	
	/**
	 * Gets the day of the month from a UTC date according to the local time.
	 * 
	 * @param utcDateWithTime
	 * @return
	 */
	public static int getLocalDayFromUtc(String utcDateWithTime) {
		Date localDate = getLocalDateObjectFromUTC(utcDateWithTime);
		Calendar cal = Calendar.getInstance();
		cal.setTime(localDate);
		return cal.get(Calendar.DATE);
	}
	
	
	/**
	 * Formats the year-month-day combination into a date in local timezone.
	 * The month is assumed to be starting from 0, so when calling java.util.date,
	 * the values must be incremented by 1.
	 * 
	 * 
	 * @param year
	 * @param monthOfYear
	 * @param dayOfMonth
	 * @return
	 */
	public static String getLocalFormattedDateFromLocal(int year, int monthOfYear, int dayOfMonth) {
	    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
	    try {
			// The month is 0-based and so needs 1 added; 2024, 0, 5 gives "2024-1-5", which the
			// lenient parser accepts and which is written back as "2024-01-05".
			Date date =formatter.parse(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
			return formatter.format(date);
		} catch (ParseException e) {
			PNovodaLog.e("Unable to parse date");
		}
	    
	    // An empty string comes back only when the built text cannot be parsed.
	    return "";
	}
	
	
	
	/**
	 * Converts UTC time to local formatted date and time.
	 * 
	 * @return The date in local time in the same format as input (YYYY-MM-DD hh:mm:ss)
	 */
	public static synchronized String getLocalFormattedFromUTC(String utcDateWithTime) {
		try {
			Date utcDate = fromUtcFormatter.parse(utcDateWithTime);
			return localFormatter.format(utcDate);
		} catch (ParseException e) {
			PNovodaLog.e("Unable to parse date");
		}
		return utcDateWithTime;
	}
	
	
	/**
	 * Formats the local hour & minute combination into a date in local timezone.
	 * 
	 * @return Date as string, formatted in local time
	 */
	public static String getLocalFormattedTimeFromLocal(int hourOfDay, int minute) {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
	    return formatter.format(new Date(70, 0, 1, hourOfDay, minute));
	}
	
	
	
	/**
	 * Gets the hours from a local time in string format
	 * 
	 * @param date A time that is in local timezone in HH:mm:ss format 
	 * @return
	 */
	public static int getLocalHourFromLocal(String date) {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
		formatter.setTimeZone(TimeZone.getDefault());
		try {
			Date localDate = formatter.parse(date);
			cal.setTime(localDate);
		} catch (ParseException e) {
		}
		return cal.get(Calendar.HOUR_OF_DAY);
	}
	
	
	/**
	 * Gets the hour of a UTC date according to the local time.
	 * 
	 * @param utcDateWithTime
	 * @return
	 */
	public static int getLocalHourFromUtc(String utcDateWithTime) {
		Date localDate = getLocalDateObjectFromUTC(utcDateWithTime);
		Calendar cal = Calendar.getInstance();
		cal.setTime(localDate);
		return cal.get(Calendar.HOUR_OF_DAY);
	}
	
	
	/**
	 * Gets the minutes from a local time in string format
	 * 
	 * @param date A time that is in local timezone in HH:mm:ss format 
	 * @return
	 */
	public static int getLocalMinFromLocal(String date) {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
		formatter.setTimeZone(TimeZone.getDefault());
		try {
			Date localDate = formatter.parse(date);
			cal.setTime(localDate);
		} catch (ParseException e) {
		}
		return cal.get(Calendar.MINUTE);
	}
		
	
	/**
	 * Gets the minute of a UTC date according to the local time.
	 * 
	 * @param utcDateWithTime
	 * @return
	 */
	public static int getLocalMinFromUtc(String utcDateWithTime) {
		Date localDate = getLocalDateObjectFromUTC(utcDateWithTime);
		Calendar cal = Calendar.getInstance();
		cal.setTime(localDate);
		return cal.get(Calendar.MINUTE);
	}
	
	
	/**
	 * Gets the month for a local date in string format
	 * 
	 * @param date A date that is in local timezone in YYYY-MM-DD format 
	 * @return
	 */
	public static int getLocalMonthFromLocal(String date) {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		formatter.setTimeZone(TimeZone.getDefault());
		try {
			Date localDate = formatter.parse(date);
			cal.setTime(localDate);
		} catch (ParseException e) {
		}
		return cal.get(Calendar.MONTH);
	}
	
	
	/**
	 * Gets the month of the year from a UTC date according to the local time.
	 * 
	 * @param utcDateWithTime
	 * @return
	 */
	public static int getLocalMonthFromUtc(String utcDateWithTime) {
		Date localDate = getLocalDateObjectFromUTC(utcDateWithTime);
		Calendar cal = Calendar.getInstance();
		cal.setTime(localDate);
		return cal.get(Calendar.MONTH);
	}
	
	
	@SuppressLint("NewApi")
	public static synchronized String getLocalNiceConversationTimeFromUTC(String utcDateWithTime) {
		String nice = "";
		if (utcDateWithTime != null && utcDateWithTime.length() > 0) {
			try {
				final Date utcDate = fromUtcFormatter.parse(utcDateWithTime);
				String localStr = localFormatter.format(utcDate);
				Date localDate = localFormatter.parse(localStr);
				long localTimeStampMillis = getLocalTimeMillisFromUTC(utcDateWithTime);
				
				Calendar localCalendar = Calendar.getInstance();
				localCalendar.setTimeZone(localTimeZone);
				long nowTimeMillis = localCalendar.getTimeInMillis();
				
				// Both values are epoch milliseconds, and setting a zone on a Calendar leaves
				// getTimeInMillis unchanged, so d is the real time elapsed since the timestamp.
				long d = (nowTimeMillis - localTimeStampMillis);
				// round to the nearest day / week
				long diffDays = (long) ((d / 86400000.0) + 0.5);
				long diffWeeks = (long) ((d / 604800000.0) + 0.5);
				
				Calendar today = Calendar.getInstance();
				Calendar timeStamp = Calendar.getInstance();
				timeStamp.setTime(localDate);
				
				int todayYear = today.get(Calendar.YEAR);
				int timeStampYear = timeStamp.get(Calendar.YEAR);
				
				// if not this year, show the short date
				if (timeStampYear < todayYear) {
					nice = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT).format(localDate);
					
				} else if (diffWeeks > 0 || Build.VERSION.SDK_INT < 9) {
					nice = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(localDate);
				} else if (diffDays > 0 && Build.VERSION.SDK_INT >= 9) {
					DateFormatSymbols dateFormatSymbols = DateFormatSymbols.getInstance();
					String weekDays[] = dateFormatSymbols.getShortWeekdays();
					// getShortWeekdays is indexed by Calendar.DAY_OF_WEEK, which runs from 1 for
					// Sunday to 7, and index 0 is left empty.
					nice = weekDays[timeStamp.get(Calendar.DAY_OF_WEEK)];
				} else {
					nice = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT).format(localDate);
				}
			} catch (ParseException e) {
			}
		}
		
		// The result is empty for null, empty or unparseable input.
		return nice;
	}
	
	
	public static synchronized String getLocalNiceDateFromUTC(String utcDateWithTime, boolean showTime) {
		String nice = utcDateWithTime;
		try {
			Date utcDate = fromUtcFormatter.parse(utcDateWithTime);
			String localStr = localFormatter.format(utcDate);
			Date localDate = localFormatter.parse(localStr);
			
			java.text.DateFormat dateFormat;
			if (showTime) {
				dateFormat = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT);
			} else {
				dateFormat = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM);
			}
			nice = dateFormat.format(localDate);
		} catch (ParseException e) {
		}
		return nice;
	}
	
	
	public static String getLocalNiceTimeDiffFromUTC(String utcDateWithTime) {
		return getLocalNiceTimeDiffFromUTC(utcDateWithTime, Calendar.getInstance().getTimeInMillis());
	}
	
	
	/**
	 * Taking the current time as a parameter makes the output reproducible; null or empty input
	 * throws instead of returning text.
	 */
	static String getLocalNiceTimeDiffFromUTC(String utcDateWithTime, long nowTimeMillis) {
		if (utcDateWithTime == null || utcDateWithTime.length() <= 0) {
			throw new IllegalArgumentException("UTC date and time can not be null or empty.");
		}
		long localTimeStampMillis = getLocalTimeMillisFromUTC(utcDateWithTime);
		CharSequence niceTimeDiff = 
				DateUtils.getRelativeTimeSpanString(localTimeStampMillis, nowTimeMillis, DateUtils.SECOND_IN_MILLIS);
		return niceTimeDiff.toString();
	}
	
	
	/**
	 * Converts the local hours and minutes into milliseconds, 
	 * so it can be used by pickers/spinners
	 * 
	 * @param hourOfDay
	 * @param minute
	 */
	public static long getLocalTimeInMillisFromLocal(int hourOfDay, int minute) {
		// Counts milliseconds from the start of the day and ignores the time zone, so 1:30 gives
		// 5400000.
		return hourOfDay*3600*1000L + minute*60*1000L;
	}
	
	
	/**
	 * Milliseconds from epoch in local time zone, parsing the passed UTC date
	 * according to the local offset values.
	 * 
	 * @param utcDateWithTime
	 * @return
	 */
	public static synchronized long getLocalTimeMillisFromUTC(String utcDateWithTime){
		try {
			Date utcDate = fromUtcFormatter.parse(utcDateWithTime);
			Calendar localCalendar = Calendar.getInstance();
			// The zone on the calendar leaves the instant unchanged, so this returns the UTC epoch
			// milliseconds of the parsed moment.
			localCalendar.setTimeZone(localTimeZone);
			localCalendar.setTime(utcDate);
			return localCalendar.getTimeInMillis();
		} catch (ParseException e) {
			// A parse failure is rethrown unchecked, unlike most helpers here, which fall back
			// quietly.
			throw new IllegalArgumentException(e);
		}
	}
	
	
	/**
	 * Milliseconds from epoch in local time zone, parsing the passed UTC date
	 * according to the local offset values.
	 * The time is assumed to be midnight 00:00:00
	 * 
	 * @param utcDate
	 */
	public static long getLocalTimeMillisFromUTCNoTime(String utcDate){
		// The caller must pass "yyyy-MM-dd", so the result is UTC midnight of that day.
		String utcDateWithTime = utcDate + " 00:00:00";
		return getLocalTimeMillisFromUTC(utcDateWithTime);
	}
	
	
	/**
	 * Gets the year for a local date in string format
	 * 
	 * @param date A date that is in local timezone in YYYY-MM-DD format 
	 * @return
	 */
	public static int getLocalYearFromLocal(String date) {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		formatter.setTimeZone(TimeZone.getDefault());
		try {
			Date localDate = formatter.parse(date);
			cal.setTime(localDate);
		} catch (ParseException e) {
		}
		return cal.get(Calendar.YEAR);
	}
	
	
	/**
	 * Gets the year from a UTC date according to the local time.
	 * 
	 * @param utcDateWithTime
	 * @return
	 */	
	public static int getLocalYearFromUtc(String utcDateWithTime) {
		Date localDate = getLocalDateObjectFromUTC(utcDateWithTime);
		Calendar cal = Calendar.getInstance();
		cal.setTime(localDate);
		return cal.get(Calendar.YEAR);
	}
	
	
	public static synchronized String getUTCFormattedFromLocalTimeMillis(long timeInMillis) {
		// Formats the instant as local wall time and then reads it back as the same instant, so
		// the result is that instant written out in UTC.
		String formatted = localFormatter.format(timeInMillis);
		try {
			Date local = localFormatter.parse(formatted);
			formatted = fromUtcFormatter.format(local);
		} catch (ParseException e) {
		}
		return formatted;
	}
	
	
	public static boolean isSameDay(Calendar cal1, Calendar cal2) {
		// Compares calendar fields in each calendar's own zone, so two calendars set to different
		// zones can differ for the same instant.
		if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
				cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)) {
			return true;
		}
		return false;
	}
	

	/**
	 * Changes only the three local formatters and the zone used for "now"; the per-call formatters
	 * keep using TimeZone.getDefault().
	 */
	public static synchronized void setLocalTimeZone(TimeZone timeZone) {
		localFormatter.setTimeZone(timeZone);
		localFormatterDate.setTimeZone(timeZone);
		localFormatterTime.setTimeZone(timeZone);
		localTimeZone = timeZone;
	};
}
