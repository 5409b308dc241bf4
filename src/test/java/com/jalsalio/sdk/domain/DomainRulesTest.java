/*
 * Checks date, host name, id, clone and filter rules of the domain model. While each test runs,
 * the JVM default zone is one nine hours ahead of UTC, so any mix-up between UTC and local time
 * shows up as a different day. The zone is saved before each test and restored after it, because
 * TimeZone.setDefault is process-wide and would leak into other tests. Two helpers build expected
 * Dates: utc from UTC wall-clock fields, and local as midnight in the default zone.
 */
package com.jalsalio.sdk.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.jalsalio.sdk.domain.field.DateFieldData;
import com.jalsalio.sdk.domain.field.LinkField;
import com.jalsalio.sdk.domain.field.ValuesField;
import com.jalsalio.sdk.domain.question.Question;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DomainRulesTest {

	/**
	 * The default zone in force before the test, put back afterwards.
	 */
	private TimeZone original;

	@Before
	public void useAZoneAheadOfUtc() {
		original = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(original);
	}

	private static Date utc(int year, int month, int day, int hour, int minute) {
		Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// clear() drops the current seconds and milliseconds, so two calls with the same arguments
		// give equal Dates. set takes month - 1 because Calendar months start at zero.
		calendar.clear();
		calendar.set(year, month - 1, day, hour, minute);
		return calendar.getTime();
	}

	private static Date local(int year, int month, int day) {
		Calendar calendar = new GregorianCalendar();
		calendar.clear();
		calendar.set(year, month - 1, day);
		return calendar.getTime();
	}

	@Test
	public void aDateValueWithTimesIsWrittenInUtc() {
		Date start = utc(2024, 3, 5, 23, 30);
		Date end = utc(2024, 3, 6, 1, 0);

		DateFieldData.DateFieldValue value = new DateFieldData.DateFieldValue(start, true, end, true);
		String json = new Gson().toJson(value);

		assertTrue(json, json.contains("\"start_date_utc\":\"2024-03-05\""));
		assertTrue(json, json.contains("\"start_time_utc\":\"23:30:00\""));
		assertTrue(json, json.contains("\"end_date_utc\":\"2024-03-06\""));
		assertEquals(start, value.getStartUtc());
		assertEquals(end, value.getEndUtc());
	}

	@Test
	public void aWholeDayKeepsTheLocalDate() {
		Date day = local(2024, 3, 5);

		DateFieldData.DateFieldValue value = new DateFieldData.DateFieldValue(day);

		assertTrue(new Gson().toJson(value).contains("\"start_date_utc\":\"2024-03-05\""));
		assertFalse(value.hasStartTimeUtc());
		assertFalse(value.hasEndDateUtc());
		assertEquals(day, value.getStartUtc());
	}

	@Test
	public void anEmptyDateValueHasNoStart() {
		DateFieldData.DateFieldValue value = new DateFieldData.DateFieldValue(null);

		assertFalse(value.hasStartDateUtc());
		assertNull(value.getStartUtc());
	}

	@Test
	public void aCalendarEventReadsTimedDatesInUtcAndWholeDaysLocally() {
		Gson gson = new Gson();
		CalendarEvent timed = gson.fromJson("{\"title\":\"Meet\",\"start_utc\":\"2024-03-05 23:30:00\",\"start_date\":\"2024-03-06\","
				+ "\"start_time\":\"08:30:00\",\"app\":{\"config\":{\"name\":\"Deals\"},\"space\":{\"name\":\"Sales\"}}}", CalendarEvent.class);
		Event day = gson.fromJson("{\"start_date\":\"2024-03-05\",\"start_utc\":\"2024-03-04 15:00:00\"}", Event.class);

		assertTrue(timed.hasStartTime());
		assertEquals(utc(2024, 3, 5, 23, 30), timed.getStartDate());
		assertEquals(timed.getStartDate(), timed.getEndDate());
		assertEquals("Deals", timed.getAppName());
		assertEquals("Sales", timed.getWorkspaceName());
		assertFalse(day.hasStartTime());
		assertEquals(local(2024, 3, 5), day.getStartDate());
	}

	@Test
	public void aHostNameIsHumanizedWhenNoDisplayNameIsSent() {
		Gson gson = new Gson();

		assertEquals("Google Drive", gson.fromJson("{\"hosted_by\":\"google_drive\"}", DownloadableFileInfo.class).getHumanizedHostName());
		assertEquals("Box.com", gson.fromJson("{\"hosted_by\":\"box\",\"hosted_by_humanized_name\":\"Box.com\"}", DownloadableFileInfo.class).getHumanizedHostName());
	}

	@Test
	public void aLinkedAccountEntryWithoutANumericIdHasNoId() {
		assertNull(new ValuesField.ValueEntry("http://x", null, "citrix", "null").getId());
		assertEquals(Long.valueOf(12), new ValuesField.ValueEntry("http://x", null, "citrix", "12").getId());
	}

	@Test
	public void aLinkValueIsReadBackAsTheLinkType() {
		LinkField field = new Gson().fromJson("{\"type\":\"embed\",\"values\":[{\"embed\":{\"embed_id\":3,\"title\":\"Site\"}}]}", LinkField.class);

		LinkField.LinkValue value = field.getValue(0);

		assertEquals("Site", value.getEmbed().getTitle());
	}

	@Test
	public void aQuestionCloneChangesWithoutChangingTheQuestion() {
		Question question = new Gson().fromJson("{\"question_id\":1,\"answer_counts\":{\"10\":2},"
				+ "\"answer_by_current_user\":{\"question_option_id\":10}}", Question.class);

		Question clone = question.makeClone();
		clone.getAnswerCounts().put(10L, 3);
		clone.getAnswerByCurrentUser().put("question_option_id", 11L);

		assertEquals(Integer.valueOf(2), question.getAnswerCounts().get(10L));
		assertEquals(Long.valueOf(10), question.getAnswerByCurrentUser().get("question_option_id"));
		assertEquals(Integer.valueOf(3), clone.getAnswerCounts().get(10L));
	}

	@Test
	public void organizationActiveSpacesLeaveOutClosedOnes() {
		Organization org = new Gson().fromJson("{\"org_id\":1,\"spaces\":[{\"space_id\":1,\"status\":\"active\"},"
				+ "{\"space_id\":2,\"status\":\"closed\"},{\"space_id\":3}]}", Organization.class);

		assertEquals(3, org.getSpaces().size());
		assertEquals(2, org.getActiveSpaces().size());
		assertEquals(3L, org.getActiveSpaces().get(1).getSpaceId());
	}

}
