/*
 * Drives CalendarActivity under Robolectric against canned calendar replies from TestApi, then
 * reads the list back through its adapter to check which titles appear and at which positions.
 * setUp answers the bare calendar path with an empty array, and each test adds answers for the
 * exact date ranges it fills. The date helpers work relative to the current clock, so the expected
 * query strings match whatever day the tests run. Each test builds the activity, calls
 * TestApi.settle() before asserting, and some then use api.first to check that a given request was
 * sent.
 */
package com.jalsalio.mvvm.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.TestApi;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.mvvm.item.ItemActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

	/**
	 * Created fresh for every test in setUp and closed in tearDown, so answers and recorded
	 * requests never leak between tests.
	 */
	private TestApi api;

	@Before
	public void setUp() throws Exception {
		api = new TestApi().answer("GET /calendar/", "[]");
	}

	@After
	public void tearDown() throws Exception {
		api.close();
	}

	/**
	 * Moves today forward or back by the months first and then by the days, in the local zone. It
	 * formats the result as yyyy-MM-dd with Locale.US so the digits stay ASCII under any default
	 * locale.
	 */
	private static String day(int months, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, months);
		calendar.add(Calendar.DAY_OF_YEAR, days);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
	}

	/**
	 * Takes the local wall-clock hour on the day that lies the given number of days from today and
	 * zeroes minutes and seconds. It then prints that instant in UTC, so the printed hour differs
	 * from the local one by the zone offset. In a zone at UTC+2, utc(1, 10) gives tomorrow's date
	 * at 08:00:00.
	 */
	private static String utc(int days, int hour) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, days);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(calendar.getTime());
	}

	/**
	 * Builds one calendar entry for item 55 in app 3, from 10:00 on startDay to 11:00 on endDay,
	 * both counted from today. The title is pasted in unescaped, so it must not contain quotes.
	 */
	private static String event(String title, int startDay, int endDay) {
		return "{\"ref_type\": \"item\", \"ref_id\": 55, \"title\": \"" + title + "\", \"start_time\": \"10:00:00\", \"end_time\": \"11:00:00\","
				+ " \"start_utc\": \"" + utc(startDay, 10) + "\", \"end_utc\": \"" + utc(endDay, 11) + "\","
				+ " \"app\": {\"app_id\": 3, \"config\": {\"name\": \"Meetings\"}, \"space\": {\"name\": \"Sales\"}}}";
	}

	private static ListView list(Activity activity) {
		return activity.findViewById(android.R.id.list);
	}

	/**
	 * Asks the adapter for a new view at each position, with no view to reuse, and reads its
	 * R.id.title text. Every row type, including the empty-day placeholder, therefore needs a
	 * TextView with that id.
	 */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}

	@Test
	public void showsTheComingEventsUnderTheirDayAndOpensTheItem() throws Exception {
		// Only the first month ahead carries the event, which falls tomorrow. The list then has
		// four rows, with today's placeholder at index 1 and the meeting at index 3.
		api.answer("GET /calendar/?date_from=" + day(0, 0) + "&date_to=" + day(1, 0), "[" + event("Team meeting", 1, 1) + "]").pointApp();
		Activity activity = Robolectric.buildActivity(CalendarActivity.class, ActivityIntents.calendarIntent(RuntimeEnvironment.getApplication())).setup().get();
		TestApi.settle();

		ListView list = list(activity);
		List<String> titles = titles(list);
		assertEquals(4, titles.size());
		assertEquals(activity.getString(R.string.no_events_today), titles.get(1));
		assertEquals("Team meeting", titles.get(3));

		// Clicking the event row must start ItemActivity with app_id 3 and item_id 55, which come
		// from app.app_id and ref_id in the JSON.
		list.getAdapter().getView(3, null, list).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ItemActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(3L, started.getLongExtra("app_id", 0));
		assertEquals(55L, started.getLongExtra("item_id", 0));
	}

	@Test
	public void emptyCalendarLooksBackOneThreeSixAndTwelveMonthsThenShowsNoEvents() throws Exception {
		api.pointApp();
		Activity activity = Robolectric.buildActivity(CalendarActivity.class, ActivityIntents.calendarIntent(RuntimeEnvironment.getApplication())).setup().get();
		TestApi.settle();

		// When every range comes back empty, the activity must have asked for 1, 3, 6 and 12
		// months both backwards and forwards from today.
		for (int months : new int[] {1, 3, 6, 12}) {
			assertNotNull(api.first("GET /calendar/?date_from=" + day(-months, 0) + "&date_to=" + day(0, 0) + "&"));
			assertNotNull(api.first("GET /calendar/?date_from=" + day(0, 0) + "&date_to=" + day(months, 0) + "&"));
		}
		List<String> titles = titles(list(activity));
		// Even after a year each way turns up nothing, the list still shows the four rows with
		// today's placeholder at index 1.
		assertEquals(4, titles.size());
		assertEquals(activity.getString(R.string.no_events_today), titles.get(1));
	}

	@Test
	public void eventOverThreeDaysGetsARowOnEachDay() throws Exception {
		// The fair runs from two to four days out, so it is listed under three days. That gives
		// eight rows, with the title at 3, 5 and 7, each following one other row.
		api.answer("GET /calendar/?date_from=" + day(0, 0) + "&date_to=" + day(1, 0), "[" + event("Trade fair", 2, 4) + "]").pointApp();
		Activity activity = Robolectric.buildActivity(CalendarActivity.class, ActivityIntents.calendarIntent(RuntimeEnvironment.getApplication())).setup().get();
		TestApi.settle();

		List<String> titles = titles(list(activity));
		assertEquals(8, titles.size());
		assertEquals("Trade fair", titles.get(3));
		assertEquals("Trade fair", titles.get(5));
		assertEquals("Trade fair", titles.get(7));
	}

	@Test
	public void eventEndingEarlierInTheDayThanItStartsGetsARowOnItsLastDay() throws Exception {
		// This entry ends at 09:00, earlier in the day than its 10:00 start. The span must still
		// reach the fourth day, so index 7 is the fair.
		String fair = "{\"ref_type\": \"item\", \"ref_id\": 55, \"title\": \"Trade fair\", \"start_time\": \"10:00:00\", \"end_time\": \"09:00:00\","
				+ " \"start_utc\": \"" + utc(2, 10) + "\", \"end_utc\": \"" + utc(4, 9) + "\","
				+ " \"app\": {\"app_id\": 3, \"config\": {\"name\": \"Meetings\"}, \"space\": {\"name\": \"Sales\"}}}";
		api.answer("GET /calendar/?date_from=" + day(0, 0) + "&date_to=" + day(1, 0), "[" + fair + "]").pointApp();
		Activity activity = Robolectric.buildActivity(CalendarActivity.class, ActivityIntents.calendarIntent(RuntimeEnvironment.getApplication())).setup().get();
		TestApi.settle();

		List<String> titles = titles(list(activity));
		assertEquals(8, titles.size());
		assertEquals("Trade fair", titles.get(7));
	}

	@Test
	public void changedCalendarSettingReloadsTheWholeRangeWithItOnReturn() throws Exception {
		api.answer("GET /calendar/?date_from=" + day(0, 0) + "&date_to=" + day(1, 0), "[" + event("Team meeting", 1, 1) + "]").pointApp();
		ActivityController<CalendarActivity> controller = Robolectric.buildActivity(CalendarActivity.class, ActivityIntents.calendarIntent(RuntimeEnvironment.getApplication())).setup();
		TestApi.settle();
		// The first load carries priority=3, taken before any calendar setting is written.
		assertNotNull(api.first("GET /calendar/?date_from=" + day(0, 0) + "&date_to=" + day(1, 0) + "&priority=3&"));

		// The preference is written while the activity is paused, so the change is seen on resume,
		// as when coming back from settings. The key must match the one the activity reads.
		controller.pause();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("com.jalsalio.CALENDAR_SETTINGS", 1).commit();
		controller.resume();
		TestApi.settle();

		// After resuming, a single request must cover 12 months back to 13 months ahead with
		// priority=1.
		assertNotNull(api.first("GET /calendar/?date_from=" + day(-12, 0) + "&date_to=" + day(13, 0) + "&priority=1&"));
		// No answer registered here matches that range, so the earlier meeting is gone and the
		// list is back to four rows.
		assertEquals(4, titles(list(controller.get())).size());
	}

	@Test
	public void eventFoundFurtherOutIsListedOnceAfterTheNextPageLoads() throws Exception {
		// The same event 45 days out is served for both the 0–3 month range and the 1–2 month
		// range, so it arrives twice.
		String fair = "[" + event("Trade fair", 45, 45) + "]";
		api.answer("GET /calendar/?date_from=" + day(0, 0) + "&date_to=" + day(3, 0), fair)
				.answer("GET /calendar/?date_from=" + day(1, 0) + "&date_to=" + day(2, 0), fair).pointApp();
		Activity activity = Robolectric.buildActivity(CalendarActivity.class, ActivityIntents.calendarIntent(RuntimeEnvironment.getApplication())).setup().get();
		TestApi.settle();

		// This request shows the next page, for months 3 to 4, was loaded after the first ranges.
		assertNotNull(api.first("GET /calendar/?date_from=" + day(3, 0) + "&date_to=" + day(4, 0) + "&"));
		List<String> titles = titles(list(activity));
		assertEquals(titles.indexOf("Trade fair"), titles.lastIndexOf("Trade fair"));
	}

	@Test
	public void todaysEventInThePastAndTheComingRangeIsListedOnce() throws Exception {
		// A 10:00 event today is returned both by the past month, which ends today, and by the
		// coming month, which starts today.
		String standUp = "[" + event("Stand-up", 0, 0) + "]";
		api.answer("GET /calendar/?date_from=" + day(-1, 0) + "&date_to=" + day(0, 0), standUp)
				.answer("GET /calendar/?date_from=" + day(0, 0) + "&date_to=" + day(1, 0), standUp).pointApp();
		Activity activity = Robolectric.buildActivity(CalendarActivity.class, ActivityIntents.calendarIntent(RuntimeEnvironment.getApplication())).setup().get();
		TestApi.settle();

		List<String> titles = titles(list(activity));
		assertEquals(titles.indexOf("Stand-up"), titles.lastIndexOf("Stand-up"));
		// Equal first and last indexes also hold when the title is missing, since both are then
		// -1, so its presence is checked separately.
		assertTrue(titles.contains("Stand-up"));
	}
}
