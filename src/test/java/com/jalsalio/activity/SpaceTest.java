/*
 * Checks the Space screen in its two forms. Opened with the root intent, it fetches organisations
 * and shows each as a group with its workspaces, leaving out archived ones. It caches the reply's
 * JSON under ORGS_URI and opens a workspace when a child is clicked. Opened for one space, it
 * lists that space's apps from data AppDashboardHandler wrote beforehand, with no API answer
 * queued. A tapped app then starts FilteredItems.
 */
package com.jalsalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.AbsListView;

import com.jalsalio.TestApi;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.service.handler.AppDashboardHandler;
import com.jalsalio.service.handler.Operations;

import org.codehaus.jackson.map.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

import app.provider.PodioContract;

@RunWith(RobolectricTestRunner.class)
public class SpaceTest {

	private TestApi api;

	@Before
	public void setUp() throws Exception {
		api = new TestApi().pointApp();
	}

	@After
	public void tearDown() throws Exception {
		api.close();
	}

	@Test
	public void listsOrganisationsWithTheirWorkspacesCachesThemAndOpensAWorkspace() throws Exception {
		final String orgs = "[{\"org_id\": 1, \"name\": \"Acme\", \"spaces\": ["
				+ "{\"space_id\": 5, \"name\": \"Team\", \"type\": \"regular\", \"top\": true, \"status\": \"active\"},"
				+ "{\"space_id\": 6, \"name\": \"Closed\", \"type\": \"regular\", \"top\": true, \"status\": \"archived\"}]}]";
		// One org with two spaces is answered. Space 6 is archived and must not appear among the
		// children.
		api.answer("GET /org/", orgs);

		Space activity = Robolectric.buildActivity(Space.class, ActivityIntents.rootIntent()).setup().get();
		TestApi.settle();

		ExpandableListView list = (ExpandableListView) activity.findViewById(android.R.id.list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(1, adapter.getGroupCount());
		assertTrue(TestApi.text(adapter.getGroupView(0, true, null, list)).contains("Acme"));
		// Each child view is rendered, and its text is appended, so the presence of Team and the
		// absence of Closed are checked in one string.
		String children = "";
		for (int i = 0; i < adapter.getChildrenCount(0); i++) {
			children += TestApi.text(adapter.getChildView(0, i, false, null, list));
		}
		assertTrue(children, children.contains("Team"));
		assertTrue(children, !children.contains("Closed"));

		// The org reply must also be cached, with the first row under ORGS_URI holding it in the
		// json column.
		Cursor cached = activity.getContentResolver().query(PodioContract.ORGS_URI, null, null, null, null);
		assertTrue(cached.moveToFirst());
		assertTrue(cached.getString(cached.getColumnIndex("json")).contains("Team"));
		cached.close();

		// Team's child index is found by its text rather than assumed. It stays -1 if no child
		// matches.
		int team = -1;
		for (int i = 0; i < adapter.getChildrenCount(0); i++) {
			if (TestApi.text(adapter.getChildView(0, i, false, null, list)).contains("Team")) {
				team = i;
			}
		}
		// The click goes to the fragment in activity_main_content, used as an
		// OnChildClickListener. It must start another Space with space_id 5 and space_name Team.
		list.expandGroup(0);
		((ExpandableListView.OnChildClickListener) activity.getSupportFragmentManager().findFragmentById(com.jalsalio.R.id.activity_main_content))
				.onChildClick(list, null, 0, team, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Space.class.getName(), started.getComponent().getClassName());
		assertEquals(5, started.getIntExtra("space_id", 0));
		assertEquals("Team", started.getStringExtra("space_name"));
	}

	@Test
	public void aWorkspaceListsItsAppsAndOpensAnAppsItems() throws Exception {
		// The handler for space 5 parses one app, app_id 3 named Leads, and applies its operations
		// before the screen opens.
		AppDashboardHandler handler = new AppDashboardHandler(5);
		handler.parse(new ObjectMapper().readTree("[{\"app_id\": 3, \"space_id\": 5, \"config\": {\"name\": \"Leads\","
				+ " \"item_name\": \"Lead\", \"description\": \"\", \"icon_id\": 12}}]"),
				handler.getOperationList(new ArrayList<Operations>()));

		Space activity = Robolectric.buildActivity(Space.class, ActivityIntents.spaceIntent("Team", 5, true)).setup().get();
		TestApi.settle();

		AbsListView list = (AbsListView) activity.findViewById(android.R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertTrue(TestApi.text(row).contains("Leads"));
		// A down and then an up at the first row's centre (x = width/2, y = top + height/2) form a
		// tap. Idling one second afterwards lets any delayed click handling run.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, row.getWidth() / 2, row.getTop() + row.getHeight() / 2, 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent started = shadowOf(activity).getNextStartedActivity();
		// The started intent carries app_id 3 as a long and must resolve to FilteredItems.
		assertEquals(3L, started.getLongExtra("app_id", 0));
		assertEquals(FilteredItems.class.getName(), DashboardTest.resolvedActivity(started));
	}
}
