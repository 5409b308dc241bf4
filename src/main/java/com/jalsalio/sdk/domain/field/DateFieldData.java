package com.jalsalio.sdk.domain.field;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A date field. The API sends each value's start and end as a UTC date ("yyyy-MM-dd") and, when the
 * value has a time, a UTC time ("HH:mm:ss"). A value without a time is a whole day, kept as the
 * local calendar date.
 */
public class DateFieldData extends Field2<DateFieldData.DateFieldValue, DateFieldData.Configuration> {

	public enum DateFieldState {
		enabled, disabled, required
	}

	public static class DateFieldValue extends Field2.FieldValue {

		/**
		 * SimpleDateFormat is not thread-safe, so each format or parse call below builds its own.
		 */
		private static final String DATE_FORMAT = "yyyy-MM-dd", TIME_FORMAT = "HH:mm:ss";

		private String start_date_utc, start_time_utc, end_date_utc, end_time_utc;

		/**
		 * A value with a start only, as a whole day; a null start gives an empty value.
		 */
		public DateFieldValue(Date start) {
			// A whole day: the start date is taken in the local zone and no time is kept.
			this(start, false, null, false);
		}

		public DateFieldValue(Date start, boolean hasStartTime, Date end, boolean hasEndTime) {
			if (start != null) {
				// A timed start has its date taken in UTC, not the local zone. For example, 01:30
				// local time in a zone two hours ahead of UTC is 23:30 UTC, so the date is the day
				// before.
				start_date_utc = format(start, DATE_FORMAT, hasStartTime);
				// Null for a whole day; that null later tells parse to read the date locally.
				start_time_utc = hasStartTime ? format(start, TIME_FORMAT, true) : null;
			}
			// A null end leaves both end fields null, so the value has a start only.
			if (end != null) {
				// Like the start, a whole-day end keeps the local calendar date.
				end_date_utc = format(end, DATE_FORMAT, hasEndTime);
				end_time_utc = hasEndTime ? format(end, TIME_FORMAT, true) : null;
			}
		}

		public boolean hasStartDateUtc() {
			return start_date_utc != null;
		}

		public boolean hasStartTimeUtc() {
			return start_time_utc != null;
		}

		public boolean hasEndDateUtc() {
			return end_date_utc != null;
		}

		public boolean hasEndTimeUtc() {
			return end_time_utc != null;
		}

		/**
		 * @return the start, or null when the value has no start date.
		 */
		public Date getStartUtc() {
			// A whole day comes back as local midnight of its date; a timed start comes back as
			// the exact instant.
			return parse(start_date_utc, start_time_utc);
		}

		/**
		 * @return the end, or null when the value has no end date.
		 */
		public Date getEndUtc() {
			return parse(end_date_utc, end_time_utc);
		}

		private static String format(Date date, String pattern, boolean utc) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			// Only a timed value is shifted to UTC; a whole day keeps the local date, so it does
			// not move a day in zones away from UTC.
			format.setTimeZone(utc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
			return format.format(date);
		}

		private static Date parse(String date, String time) {
			// No date means no value, even if a time is present.
			if (date == null) {
				return null;
			}
			boolean hasTime = time != null;
			SimpleDateFormat format = new SimpleDateFormat(hasTime ? DATE_FORMAT + " " + TIME_FORMAT : DATE_FORMAT, Locale.US);
			// Must match format: UTC with a time, the local zone without, or a whole day would
			// come back shifted by the zone offset.
			format.setTimeZone(hasTime ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
			try {
				return format.parse(hasTime ? date + " " + time : date);
			} catch (ParseException e) {
				// A malformed date or time gives null, the same as a missing one.
				return null;
			}
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof DateFieldValue)) return false;
			DateFieldValue other = (DateFieldValue) o;
			// All four parts must match, so a whole day never equals a timed value on the same
			// date.
			return same(start_date_utc, other.start_date_utc) && same(start_time_utc, other.start_time_utc)
					&& same(end_date_utc, other.end_date_utc) && same(end_time_utc, other.end_time_utc);
		}

		@Override
		public int hashCode() {
			// Hashes the start date only, which equal values always share.
			return start_date_utc != null ? start_date_utc.hashCode() : 0;
		}

		private static boolean same(String a, String b) {
			return a == null ? b == null : a.equals(b);
		}
	}

	public static class Configuration extends Field2.FieldSettings {

		private Settings settings;

		/**
		 * Gson and callers build an empty configuration; getters then give their defaults.
		 */
		public Configuration() {
		}

		private Configuration(Field2.FieldSettings other) {
			super(other);
		}

		public DateFieldState getEndDateState() {
			// Enabled when the settings or the state are absent.
			return settings != null && settings.end != null ? settings.end : DateFieldState.enabled;
		}

		public DateFieldState getTimeState() {
			// Enabled when the settings or the state are absent.
			return settings != null && settings.time != null ? settings.time : DateFieldState.enabled;
		}

		private static class Settings {
			private DateFieldState end, time;
		}
	}

	public DateFieldData() {
	}

	/**
	 * The date result of a calculation field, read from its "start" and "end" in UTC
	 * ("yyyy-MM-dd HH:mm:ss").
	 */
	public DateFieldData(CalculationField calculation) {
		super(calculation);
		// The calculation's configuration is wrapped, so a date configuration getter reads no end
		// or time state from it and gives the enabled default.
		setConfiguration(new Configuration(calculation.getConfiguration()));
		// Calculation dates always carry a time, so both parts are read together in UTC.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// One date value per calculation value, in the same order.
		for (int i = 0; i < calculation.valuesCount(); i++) {
			CalculationField.CalculationValue value = calculation.getValue(i);
			Date start = parse(format, value.getStart());
			Date end = parse(format, value.getEnd());
			// Every parsed date counts as timed; a start or end that fails to parse is left out,
			// and a value with neither is still added, empty.
			addValue(new DateFieldValue(start, start != null, end, end != null));
		}
	}

	private static Date parse(SimpleDateFormat format, String text) {
		if (text == null) {
			return null;
		}
		try {
			return format.parse(text);
		} catch (ParseException e) {
			// A malformed calculation date gives null, so it is left out rather than failing the
			// whole field.
			return null;
		}
	}

}
