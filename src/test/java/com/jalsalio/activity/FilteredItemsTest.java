/*
 * Robolectric tests of the app item list in FilteredItems, run against TestApi. Its dispatcher is
 * overridden so the second page of all items can get its own answer. The tests cover paging with a
 * loading row, switching to a saved view and grouping by a category field, the exact filter
 * request bodies, opening an item, a refresh after an edit that must not duplicate pages, and a
 * later visit that shows the stored page while the server fails. page builds canned pages of
 * deals, and open starts the screen and waits for more than 20 rows.
 */
package com.jalsalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.jalsalio.R;
import com.jalsalio.TestApi;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.mvvm.item.ItemActivity;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class FilteredItemsTest {

	private TestApi api;
	/** The answer to the app's second page of all items, or null to answer it as the first. */
	private volatile String secondPage;

	@Before
	public void setUp() throws Exception {
		// Both pages share one request line, and the list may ask for the second before a test can change the answer.
		api = new TestApi() {
			// The base dispatcher always runs first, so the request is recorded and lastRequest
			// moves forward even when its answer is replaced.
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				MockResponse answer = super.dispatch(request);
				// The exact path match leaves view requests such as /item/app/3/filter/8/ out. The
				// body is read through a clone, so the recorded request keeps its body for the
				// span check later on.
				boolean second = request.getPath().equals("/item/app/3/filter/") && request.getBody().clone().readUtf8().contains("\"offset\":20");
				// With secondPage null, the offset-20 request gets the canned answer for that
				// prefix, which is the same first page again.
				return second && secondPage != null ? new MockResponse().setBody(secondPage) : answer;
			}
		}.pointApp();
	}

	@After
	public void tearDown() throws Exception {
		api.close();
	}

	/** Items first to first + count - 1; those from 25 on are won, the others open. */
	private static String page(int first, int count) {
		// For example, page(22, 5) gives item ids 122 to 126 titled Deal 22 to Deal 26, with 22 to
		// 24 Open and 25 and 26 Won.
		StringBuilder items = new StringBuilder();
		for (int i = first; i < first + count; i++) {
			// A comma goes before every item except the first, so the list is valid JSON for any
			// count, including zero.
			items.append(i > first ? "," : "").append("{\"item_id\": ").append(100 + i).append(", \"title\": \"Deal ").append(i)
					.append("\", \"created_on\": \"2026-01-02 10:00:00\", \"created_by\": {\"name\": \"Ann\"}, \"fields\": [{\"field_id\": 4,")
					.append(" \"type\": \"category\", \"values\": [{\"value\": {\"id\": 1, \"text\": \"").append(i < 25 ? "Open" : "Won")
					.append("\", \"color\": \"DCEBD8\"}}]}]}");
		}
		// The filtered count of 30 and the total of 40 are fixed, whatever first and count are, so
		// the header always reads "30 of 40 items".
		return "{\"filtered\": 30, \"total\": 40, \"items\": [" + items + "]}";
	}

	/** Settles until the list's rows hold the text: a busy machine may send the next page's request after a first quiet spell. */
	private static void settleUntil(ListView list, String text) throws InterruptedException {
		// Each round calls rows, which can render the loading row, and then settles for at least
		// 1.5 seconds. It gives up after ten rounds and leaves the failure to the caller's
		// assertion.
		for (int i = 0; i < 10 && !TestApi.rows(list).contains(text); i++) {
			TestApi.settle();
		}
	}

	private static void click(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The match is on the row's text prefix, so callers end with '|' so that "Deal 2|"
			// cannot match Deal 23.
			if (TestApi.text(row).startsWith(text)) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		// The error lists every row's text, so a failed click shows what the list held.
		throw new AssertionError(text + " not in " + TestApi.rows(list));
	}

	private static ListView dialogList(FilteredItems activity, String tag) {
		// The dialog is found by its fragment tag, and its list is looked up in the dialog's own
		// view tree, not the activity's.
		return (ListView) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag))
				.getDialog().findViewById(android.R.id.list);
	}

	private static FilteredItems open() throws Exception {
		// The intent is for app 3 with icon "12" and name Leads. It must resolve to FilteredItems,
		// then it is made explicit to build the screen.
		Intent intent = ActivityIntents.appDetailsIntent(3, "12", "Leads", false);
		assertEquals(FilteredItems.class.getName(), DashboardTest.resolvedActivity(intent));
		FilteredItems activity = Robolectric.buildActivity(FilteredItems.class,
				intent.setClass(RuntimeEnvironment.getApplication(), FilteredItems.class)).setup().get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// More than 20 adapter rows means the first page of 20 deals has arrived along with the
		// list's extra rows. The wait stops after ten settles.
		for (int i = 0; i < 10 && (list.getAdapter() == null || list.getAdapter().getCount() <= 20); i++) {
			TestApi.settle();
		}
		return activity;
	}

	@Test
	public void listsTheAppsItemsPageByPageInAChosenViewAndGroupingAndOpensOne() throws Exception {
		// Canned answers: one public view with id 8, and an app whose field 4 is the category
		// State. Filter requests get the first page, and the second page is served through
		// secondPage.
		api.answer("GET /view/app/3/", "[{\"view_id\": 8, \"name\": \"Open deals\", \"private\": false}]");
		api.answer("GET /app/3", "{\"app_id\": 3, \"config\": {\"name\": \"Leads\"}, \"fields\": ["
				+ "{\"field_id\": 1, \"type\": \"text\", \"label\": \"Title\", \"status\": \"active\"},"
				+ "{\"field_id\": 4, \"type\": \"category\", \"label\": \"State\", \"status\": \"active\"}]}");
		api.answer("POST /item/app/3/filter/", page(0, 20));
		secondPage = page(20, 10);

		FilteredItems activity = open();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		String first = TestApi.rows(list);
		// Rendering these rows also renders the trailing loading row, which asks the server for
		// the next page.
		assertTrue(first, first.startsWith("All Leads|30 of 40 items|Deal 0|Open|") && first.endsWith("Deal 19|Open|Jan 2, 2026 by Ann|Loading…|"));
		// The header, deals 0 to 19 and the loading row must come first; after that, deals 20 to
		// 29 must follow Deal 19 directly.
		settleUntil(list, "Deal 29|");
		assertTrue(TestApi.rows(list), TestApi.rows(list).contains("Deal 19|Open|Jan 2, 2026 by Ann|Deal 20|"));
		assertTrue(TestApi.rows(list).contains("Deal 29|"));

		shadowOf(activity).clickMenuItem(R.id.actionbar_views);
		TestApi.settle();
		// The views dialog is found by its fragment tag and must list Open deals under a PUBLIC
		// VIEWS header.
		ListView views = dialogList(activity, "com.jalsalio.mvvm.appviewer.viewsdialog.ViewsDialogFragment");
		assertTrue(TestApi.rows(views), TestApi.rows(views).contains("PUBLIC VIEWS|Open deals|"));
		// "POST /item/app/3/filter/8/ HTTP/1.1" starts with both registered prefixes, and the
		// longer prefix for view 8 wins.
		api.answer("POST /item/app/3/filter/8/", page(22, 5));
		click(views, "Open deals");
		TestApi.settle();
		assertTrue(TestApi.rows(list), TestApi.rows(list).startsWith("Open deals|30 of 40 items|Deal 22|"));

		// The group-by control is looked up from the root view of the views dialog, and State is
		// then picked in the group_by dialog.
		views.getRootView().findViewById(R.id.group_by).performClick();
		TestApi.settle();
		click(dialogList(activity, "group_by"), "State");
		TestApi.settle();
		// Grouping puts an OPEN header before Deal 22 and a WON header before Deal 25, and Deal
		// 24's row shows an empty field between its title and its date and author line.
		assertTrue(TestApi.rows(list), TestApi.rows(list).contains("Open deals|30 of 40 items|OPEN|Deal 22|") && TestApi.rows(list).contains("Deal 24||Jan 2, 2026 by Ann|WON|Deal 25|"));
		// This collects the path and body of every filter request in the order sent; reading the
		// bodies here empties them.
		String spans = "";
		for (RecordedRequest request : api.requests) {
			spans += request.getPath().startsWith("/item/app/3/filter/") ? request.getPath() + request.getBody().readUtf8() + "\n" : "";
		}
		// Exactly four filter requests must have gone out: the two pages of all items at offsets 0
		// and 20, view 8 from offset 0, and view 8 again sorted on field 4 in descending order for
		// the grouping.
		assertEquals("/item/app/3/filter/{\"limit\":20,\"offset\":0,\"remember\":false}\n"
				+ "/item/app/3/filter/{\"limit\":20,\"offset\":20,\"remember\":false}\n"
				+ "/item/app/3/filter/8/{\"limit\":20,\"offset\":0,\"remember\":false}\n"
				+ "/item/app/3/filter/8/{\"limit\":20,\"offset\":0,\"sort_by\":\"4\",\"sort_desc\":true,\"sort_nulls_last\":true,\"remember\":false}\n", spans);

		// Deal 23 has item id 100 + 23 = 123, which must reach ItemActivity as item_id.
		click(list, "Deal 23|");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ItemActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(123L, started.getLongExtra("item_id", 0));
	}

	@Test
	public void aRefreshAfterAnEditKeepsBothPages() throws Exception {
		api.answer("POST /item/app/3/filter/", page(0, 20));
		secondPage = page(20, 10);
		FilteredItems activity = open();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		settleUntil(list, "Deal 29|");
		click(list, "Deal 3|");
		// The current adapter is kept so the loop below can tell when the refresh replaces it.
		Object shown = list.getAdapter();
		// Returning RESULT_OK for the item screen that was just started stands in for coming back
		// from an edit.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
		// The stored first page shows, and the list asks for the second while the fresh first page waits to be handled.
		Thread.sleep(500);
		// Main-looper tasks run one at a time until the adapter changes, not until the looper is
		// idle, so the order described above can happen.
		while (list.getAdapter() == shown) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// Rendering the new rows reaches the loading row, which requests the second page again.
		TestApi.rows(list);
		Thread.sleep(500);
		settleUntil(list, "Deal 29|");
		String rows = TestApi.rows(list);
		// Deals 20 to 29 must follow Deal 19, the list must end on Deal 29 with no loading row
		// after it, and Deal 0 must appear once, so the first page is not shown twice.
		assertTrue(rows, rows.contains("Deal 19|Open|Jan 2, 2026 by Ann|Deal 20|") && rows.endsWith("Deal 29|Won|Jan 2, 2026 by Ann|") && rows.indexOf("Deal 0|") == rows.lastIndexOf("Deal 0|"));
	}

	@Test
	public void aSecondVisitShowsTheStoredPageWhileTheServerFails() throws Exception {
		// One stored page: with more, the cache hands over pages in the order they are read (AppViewerItemsCache).
		api.answer("POST /item/app/3/filter/", page(0, 20));
		// Without a second-page answer, the offset-20 request gets the first page again.
		secondPage = null;
		ListView list = (ListView) open().findViewById(android.R.id.list);
		// Every later filter request, on this screen and the next, fails with status 500.
		api.answer("POST /item/app/3/filter/", 500, "{}");
		// Rendering the rows reaches the loading row and so sends a request that fails.
		TestApi.rows(list);
		TestApi.settle();

		// The second visit starts a new FilteredItems screen against the failing server.
		list = (ListView) open().findViewById(android.R.id.list);
		settleUntil(list, "Deal 19|");
		// The stored first page must still show, with its header, its counts and deals 0 to 19.
		assertTrue(TestApi.rows(list), TestApi.rows(list).startsWith("All Leads|30 of 40 items|Deal 0|Open|") && TestApi.rows(list).contains("Deal 19|Open|Jan 2, 2026 by Ann|"));
	}
}
