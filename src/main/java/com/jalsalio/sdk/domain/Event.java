package com.jalsalio.sdk.domain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * An event of the calendar: an item's date, a task's due date or an entry of a linked calendar.
 * An event with a time has its start and end as "yyyy-MM-dd HH:mm:ss" in UTC ("start_utc",
 * "end_utc"); one without a time is a whole day, given as the local date ("start_date",
 * "end_date").
 */
public class Event {

	private String ref_type, title, description, link, color, category_text;
	private String start_date, start_time, start_utc, end_date, end_time, end_utc;
	private Long ref_id;
	private Boolean forged;
	private AppInfo app;

	public ObjectType getRefType() {
		return ObjectType.getType(ref_type);
	}

	public long getRefId() {
		return ref_id != null ? ref_id : -1L;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getLink() {
		return link;
	}

	/**
	 * @return the color as six hex digits, without "#".
	 */
	public String getColor() {
		return color;
	}

	public String getCategoryText() {
		return category_text;
	}

	/**
	 * @return true for an event the API made up, such as a recurring one, that has no item of its
	 *         own.
	 */
	public boolean isForged() {
		return forged != null && forged;
	}

	public AppInfo getApp() {
		return app;
	}

	public boolean hasStartTime() {
		// An empty start_time counts the same as none, so the event is read as a whole day.
		return start_time != null && !start_time.isEmpty();
	}

	public boolean hasEndTime() {
		return end_time != null && !end_time.isEmpty();
	}

	/**
	 * @return the start, or null when it is missing or cannot be read.
	 */
	public Date getStartDate() {
		return toDate(start_utc, start_date, hasStartTime());
	}

	/**
	 * @return the end, or else the start when the event has no end.
	 */
	public Date getEndDate() {
		Date end = toDate(end_utc, end_date, hasEndTime());
		// An event with no end gets its start as its end, which may itself be null.
		return end != null ? end : getStartDate();
	}

	static Date toDate(String utc, String date, boolean hasTime) {
		// Timed events read the UTC stamp; whole-day events read the local date.
		String text = hasTime ? utc : date;
		// If that text is missing, a whole-day event falls back to the UTC stamp and parses it
		// with a time. A timed event gets null rather than its date.
		if (text == null || text.isEmpty()) {
			text = hasTime ? null : utc;
			hasTime = text != null;
		}
		if (text == null) {
			return null;
		}
		// A new format on each call, because SimpleDateFormat holds parse state and is not
		// thread-safe.
		SimpleDateFormat format = new SimpleDateFormat(hasTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd", Locale.US);
		// A whole-day date is parsed as midnight in the default zone, so "2020-03-01" stays on
		// that calendar day in any zone.
		format.setTimeZone(hasTime ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
		try {
			return format.parse(text);
		} catch (ParseException e) {
			// Unreadable text gives null instead of an exception.
			return null;
		}
	}


	/**
	 * The past and the coming range of the calendar both hold an event of today: they are one
	 * event when they name the same object and start.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Event)) {
			return false;
		}
		Event event = (Event) other;
		// Title, end and color are left out, so the same object with the same start is one event
		// even if its other fields differ.
		return Objects.equals(ref_type, event.ref_type) && Objects.equals(ref_id, event.ref_id)
				&& Objects.equals(start_date, event.start_date) && Objects.equals(start_time, event.start_time)
				&& Objects.equals(start_utc, event.start_utc);
	}

	@Override
	public int hashCode() {
		// Uses exactly the fields of equals; keep the two in step.
		return Objects.hash(ref_type, ref_id, start_date, start_time, start_utc);
	}
}
