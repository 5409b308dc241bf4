/*
 * Robolectric tests of the home dashboard screens, run against a fresh TestApi loopback server for
 * each test. The first test picks an app in AddToDash and reads the stored dashboard row back from
 * the content provider. The second inserts such a row directly and checks that its Dashboard tile
 * starts FilteredItems for that app. The third checks that the Stream drawer rows and the chat row
 * open the screens they name. The helpers resolve implicit intents through the package manager
 * after filling in the MIME type of the intent's data URI.
 */
package com.jalsalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.TestApi;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.mvvm.calendar.CalendarActivity;
import com.jalsalio.rest.Podio;
import com.jalsalio.service.handler.AppDashboardHandler;
import com.jalsalio.service.handler.Operations;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	private TestApi api;

	@Before
	public void setUp() throws Exception {
		// pointApp sets the SDK up against this server's host and port and restores a session with
		// the account's tokens.
		api = new TestApi().pointApp();
	}

	@After
	public void tearDown() throws Exception {
		// Shuts the server down and removes the application's global session and error listeners,
		// so they do not react to the next test.
		api.close();
	}

	/**
	 * Sets the type the content resolver reports for the data URI while keeping the URI. Intent
	 * filters that match on MIME type need this, and the intent is changed in place.
	 */
	private static Intent resolved(Intent intent) {
		intent.setDataAndType(intent.getData(), RuntimeEnvironment.getApplication().getContentResolver().getType(intent.getData()));
		return intent;
	}

	/**
	 * Returns the name of the activity class the package manager picks for the intent once its
	 * type is set.
	 */
	static String resolvedActivity(Intent intent) {
		return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(resolved(intent), 0).activityInfo.name;
	}

	@Test
	public void addToDashStoresThePickedAppOfTheWorkspaceForTheHomeScreen() throws Exception {
		// Space 5 gets a single app through the handler before the screen opens: id 3, named
		// Leads. The assertions below expect exactly that one row.
		AppDashboardHandler handler = new AppDashboardHandler(5);
		handler.parse(new ObjectMapper().readTree("[{\"app_id\": 3, \"space_id\": 5, \"config\": {\"name\": \"Leads\","
				+ " \"item_name\": \"Lead\", \"description\": \"\", \"icon_id\": 12}}]"),
				handler.getOperationList(new ArrayList<Operations>()));

		// The implicit intent must resolve to AddToDash; setClass then makes it explicit for
		// Robolectric's activity controller.
		Intent intent = ActivityIntents.spaceViewIntent(5, "Team", true);
		assertEquals(AddToDash.class.getName(), resolvedActivity(intent));
		ActivityController<AddToDash> controller = Robolectric.buildActivity(AddToDash.class, intent.setClass(RuntimeEnvironment.getApplication(), AddToDash.class)).setup();
		// settle idles the main looper for at least 1.5 seconds, until the server has had no
		// request for half a second.
		TestApi.settle();

		ListView list = (ListView) controller.get().findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		assertEquals(1, adapter.getCount());
		View row = adapter.getView(0, null, list);
		assertEquals("Leads", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
		// The row is picked, then the screen is paused and settled, before the dashboard provider
		// is queried.
		list.performItemClick(row, 0, adapter.getItemId(0));
		controller.pause();
		TestApi.settle();

		String userId = PodioApplication.getSession().getUserId();
		// Exactly one dashboard row must exist for this user and space 5, with type 7, app_id 3
		// and title Leads.
		Cursor stored = RuntimeEnvironment.getApplication().getContentResolver().query(Podio.CONTENT_URI_DASHBOARD, null,
				"user_id=? AND space_id=?", new String[] { userId, "5" }, null);
		assertEquals(1, stored.getCount());
		stored.moveToFirst();
		assertEquals(7, stored.getInt(stored.getColumnIndex("type")));
		assertEquals(3, stored.getInt(stored.getColumnIndex("app_id")));
		assertEquals("Leads", stored.getString(stored.getColumnIndex("title")));
		// The cursor is closed by hand because it comes from a direct query.
		stored.close();
	}

	@Test
	public void homeShowsTheAddedAppAndItsTileOpensTheAppsItems() throws Exception {
		// This inserts the same row the first test expects AddToDash to store, so the home screen
		// can be checked without going through that flow.
		ContentValues app = new ContentValues();
		app.put("user_id", PodioApplication.getSession().getUserId());
		app.put("title", "Leads");
		app.put("icon_id", "12");
		app.put("type", 7);
		app.put("space_id", 5);
		app.put("app_id", 3);
		app.put("is_regular_space", true);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Podio.CONTENT_URI_DASHBOARD, app);

		Dashboard activity = Robolectric.buildActivity(Dashboard.class).setup().get();
		TestApi.settle();

		GridView grid = (GridView) activity.findViewById(android.R.id.list);
		int position = -1;
		View tile = null;
		// Every tile must have a non-empty label. The position and view of the tile labelled Leads
		// are kept for the click, and the last match wins if there are several.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View view = grid.getAdapter().getView(i, null, grid);
			TextView button = (TextView) view.findViewById(R.id.dashboard_button);
			assertTrue(button.getText().length() > 0);
			if ("Leads".contentEquals(button.getText())) {
				position = i;
				tile = view;
			}
		}
		assertTrue(position >= 0);
		grid.performItemClick(tile, position, 0);

		// The started intent must carry app_id 3 and app_name Leads, and resolve to FilteredItems.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(3L, started.getLongExtra("app_id", 0));
		assertEquals("Leads", started.getStringExtra("app_name"));
		assertEquals(FilteredItems.class.getName(), resolvedActivity(started));
	}

	/**
	 * Clicks a row and takes the next activity it started. It returns the explicit component's
	 * class, or else the class the package manager resolves, and it consumes that started intent.
	 */
	private static String opened(Stream stream, View row) {
		row.performClick();
		Intent started = shadowOf(stream).getNextStartedActivity();
		return started.getComponent() != null ? started.getComponent().getClassName() : resolvedActivity(started);
	}

	@Test
	public void drawerRowsOpenTheScreensTheirTitlesName() throws Exception {
		Stream stream = Robolectric.buildActivity(Stream.class, ActivityIntents.streamIntent()).setup().get();
		TestApi.settle();

		ListView drawer = stream.findViewById(R.id.drawer_list_view);
		// Titles and screens are paired by index against the first four drawer rows. The title is
		// also the failure message, so a mismatch names its row.
		String[] titles = { "Search", "Activity", "Tasks", "Calendar" };
		String[] screens = { Search.class.getName(), Stream.class.getName(), Tasks.class.getName(), CalendarActivity.class.getName() };
		for (int i = 0; i < titles.length; i++) {
			View row = drawer.getAdapter().getView(i, null, drawer);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.title)).getText().toString());
			assertEquals(titles[i], screens[i], opened(stream, row));
		}
		// The chat row is not part of the drawer list; it is found by its id and must open
		// Conversation.
		assertEquals(Conversation.class.getName(), opened(stream, stream.findViewById(R.id.row_chat)));
	}
}
