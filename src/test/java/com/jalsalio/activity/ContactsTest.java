/*
 * Drives the contacts screen in Robolectric against canned answers from TestApi. runRequests takes
 * the HTTP service intents the app started, points the matching ones at the mock server and runs
 * PodioHttpService on them. The tests cover three things: opening contacts from the dashboard
 * drawer, the create-contact menu action, and that a new search after scrolling and tapping a
 * later row asks for the first page again.
 */
package com.jalsalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalsalio.R;
import com.jalsalio.TestApi;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.service.PodioHttpService;
import com.novoda.httpservice.provider.IntentWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	private TestApi api;

	@Before
	public void setUp() throws Exception {
		// Two user profiles are the canned answer for every contact list request in this class.
		// One test replaces it with a larger page.
		api = new TestApi().answer("GET /contact/?", "[{\"profile_id\": 31, \"user_id\": 8, \"name\": \"Bob\", \"type\": \"user\"},"
				+ " {\"profile_id\": 32, \"user_id\": 9, \"name\": \"Cleo\", \"type\": \"user\"}]").pointApp();
	}

	@After
	public void tearDown() throws Exception {
		api.close();
	}

	/** Runs the started HTTP requests for the given path on the HTTP service against the test server. */
	private void runRequests(String path) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// getNextStartedService removes each intent it returns. Requests for other paths are
		// therefore dropped rather than left queued for a later call.
		for (Intent request; (request = shadowOf(app).getNextStartedService()) != null;) {
			if (request.getData() != null && request.getData().getPath().startsWith(path)) {
				// The custom base URL extra sends the request to the local mock server instead of
				// the real API host.
				request.putExtra(IntentWrapper.EXTRA_CUSTOM_BASE_URL, api.server.url("/").toString());
				Robolectric.buildService(PodioHttpService.class, request).create().startCommand(0, 1);
			}
		}
		TestApi.settle();
	}

	@Test
	public void theConnectionsRowOpensTheContactsListWithTheContactsFromTheApi() throws Exception {
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		TestApi.settle();
		ListView drawer = dashboard.findViewById(R.id.drawer_list_view);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			View row = drawer.getAdapter().getView(i, null, drawer);
			// Rows are matched on the start of their joined text, so this selects the drawer row
			// whose first text is Connections.
			if (TestApi.text(row).startsWith("Connections|")) {
				row.performClick();
			}
		}
		Intent started = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Contacts.class.getName(), DashboardTest.resolvedActivity(started));

		Contacts contacts = Robolectric.buildActivity(Contacts.class, started.setClass(dashboard, Contacts.class)).setup().get();
		TestApi.settle();
		runRequests("/contact/");

		// The first contact request must ask for the full type from offset 0 with a page of 20,
		// not excluding the current user.
		assertEquals("GET /contact/?type=full&offset=0&limit=20&exclude_self=false", api.sent("GET /contact/").get(0));
		ListView list = contacts.findViewById(android.R.id.list);
		// Polls at most 100 times, 100 ms apart (about 10 seconds), idling the main looper each
		// time until the second canned name shows as a row.
		for (int i = 0; i < 100 && !TestApi.rows(list).contains("Cleo|"); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(TestApi.rows(list), TestApi.rows(list).contains("Bob|") && TestApi.rows(list).contains("Cleo|"));
	}

	@Test
	public void createContactOpensTheContactForm() throws Exception {
		Contacts contacts = Robolectric.buildActivity(Contacts.class, ActivityIntents.listIntent(true)).setup().get();
		TestApi.settle();

		shadowOf(contacts).clickMenuItem(R.id.actionbar_create_contact);
		Intent started = shadowOf(contacts).getNextStartedActivity();
		assertEquals(ContactAdd.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("is_create_contact", false));
	}

	@Test
	public void aNewSearchAfterClickingALaterRowAsksForTheFirstPage() throws Exception {
		StringBuilder page = new StringBuilder("[");
		// Builds 25 profiles with ids 100 to 124 and names P0 to P24, more than one page of 20.
		for (int i = 0; i < 25; i++) {
			page.append(i == 0 ? "" : ",").append("{\"profile_id\": ").append(100 + i).append(", \"user_id\": ").append(200 + i)
					.append(", \"name\": \"P").append(i).append("\", \"type\": \"user\"}");
		}
		api.answer("GET /contact/?", page.append("]").toString());
		Contacts contacts = Robolectric.buildActivity(Contacts.class, ActivityIntents.listIntent(true)).setup().get();
		TestApi.settle();
		runRequests("/contact/");
		ListView list = contacts.findViewById(android.R.id.list);
		// Waits until the list holds at least 22 rows, so that row 21 exists to be clicked.
		for (int i = 0; i < 100 && list.getAdapter().getCount() < 22; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}

		shadowOf(list).performItemClick(21);
		((EditText) contacts.findViewById(R.id.search_bar)).setText("P2");
		TestApi.settle();
		runRequests("/contact/");

		// After the tap, the search for P2 must restart at offset 0 and exclude the current user.
		assertEquals("GET /contact/?type=full&name=P2&offset=0&limit=20&exclude_self=true", api.sent("GET /contact/?type=full&name=").get(0));
	}
}
