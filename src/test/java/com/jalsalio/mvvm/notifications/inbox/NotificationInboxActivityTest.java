/*
 * Robolectric tests for NotificationInboxActivity against a MockWebServer. The server's dispatcher
 * logs each request as "METHOD path" and answers notification list queries with the current
 * notifications text at the current status code; /user/status gets 404, and any other path gets
 * "{}". Before each test, the SDK is pointed at the server and a session is restored. The tests
 * set notifications or status before building the activity, then settle the main looper and check
 * rows, started intents and the request log; the last test checks that InboxTabs keeps the
 * selected tab across instances.
 */
package com.jalsalio.mvvm.notifications.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.sdk.PodioApi;
import com.jalsalio.sdk.PodioSdk;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class NotificationInboxActivityTest {

	/**
	 * %d is filled with the notification id; without a viewed_on entry each comment counts as
	 * unread.
	 */
	private static final String COMMENT = "{\"notification_id\": %d, \"type\": \"comment\", \"text\": \"Ann commented\","
			+ " \"created_on\": \"2020-01-01 10:00:00\", \"created_by\": {\"type\": \"user\", \"id\": 3, \"name\": \"Ann\"},"
			+ " \"data\": {\"value\": \"hello\"}}";

	private MockWebServer server;
	/**
	 * Filled on the server's dispatch thread and read by the test after settle.
	 */
	private final List<String> requests = new ArrayList<String>();
	/**
	 * Both fields are volatile because the dispatcher thread reads them while tests change them
	 * between steps.
	 */
	private volatile String notifications;
	private volatile int status = 200;

	@Before
	public void setUp() throws Exception {
		Robolectric.setupContentProvider(PicassoProvider.class);
		// By default the inbox holds one context group with one unread comment, id 11.
		notifications = "[{\"context\": {\"ref\": {\"type\": \"status\", \"id\": 7}}, \"notifications\": [" + String.format(COMMENT, 11) + "]}]";
		server = new MockWebServer();
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				requests.add(request.getMethod() + " " + request.getPath());
				if (request.getPath().startsWith("/user/status")) {
					return new MockResponse().setResponseCode(404);
				}
				// Only paths starting with "/notification/?" are list queries; the viewed calls
				// such as /notification/11/viewed get "{}" at the same status.
				return new MockResponse().setResponseCode(status).setBody(request.getPath().startsWith("/notification/?") ? notifications : "{}");
			}
		});
		server.start();
		PodioSdk.setup(RuntimeEnvironment.getApplication(), "http", server.getHostName() + ":" + server.getPort(), "id", "secret");
		PodioApi.restoreSession("token", "refresh", 3600);
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	/**
	 * Fifteen rounds of a 50 ms sleep followed by draining the main looper give background calls
	 * about 750 ms to reach the server and let their posted callbacks run.
	 */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 15; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void showsRowsOpensOneAndMarksAllRead() throws Exception {
		NotificationInboxActivity activity = Robolectric.buildActivity(NotificationInboxActivity.class).setup().get();
		settle();

		ListView list = activity.findViewById(android.R.id.list);
		// A null convertView makes the adapter build a fresh row, which is then read directly.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Ann commented", text(row, R.id.context_title));
		assertEquals("hello", text(row, R.id.context_details));
		// The badge shows 1 because the single comment has no viewed_on.
		assertEquals("1", text(row, R.id.unread_badge));

		row.performClick();
		settle();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertNotNull(opened);
		// The started intent must resolve to an activity declared in the manifest.
		assertNotNull(activity.getPackageManager().resolveActivity(opened, 0));
		assertTrue(requests.contains("POST /notification/11/viewed"));

		// Tab 3 is expected to load the unread filter, sent as viewed=false with offset 0 and
		// limit 20.
		activity.findViewById(R.id.tab_3).performClick();
		settle();
		assertTrue(requests.contains("GET /notification/?viewed=false&offset=0&limit=20"));

		shadowOf(activity).clickMenuItem(R.id.actionbar_mark_read);
		settle();
		assertTrue(requests.contains("POST /notification/viewed"));
		// Marking all read must empty the unread list, even though the server would still return
		// the comment.
		assertEquals(0, ((InboxEndlessAdapter) list.getAdapter()).getWrappedAdapter().getCount());
	}

	@Test
	public void groupRowCountsOthersAndOpensTheGroup() throws Exception {
		// Comment 11 gets a viewed_on entry and 12 and 13 do not, so two of the three remain
		// unread.
		notifications = "[{\"context\": {\"ref\": {\"type\": \"status\", \"id\": 7}}, \"notifications\": ["
				+ String.format(COMMENT, 11).replace("\"created_on\"", "\"viewed_on\": \"2020-01-01 11:00:00\", \"created_on\"")
				+ ", " + String.format(COMMENT, 12) + ", " + String.format(COMMENT, 13) + "]}]";
		NotificationInboxActivity activity = Robolectric.buildActivity(NotificationInboxActivity.class).setup().get();
		settle();

		ListView list = activity.findViewById(android.R.id.list);
		NotificationItem item = (NotificationItem) list.getAdapter().getItem(0);
		assertEquals(2, item.getUnviewedCount());
		assertTrue(item.getOtherActivitiesText().toString().startsWith("2 "));

		list.getAdapter().getView(0, null, list).findViewById(R.id.main_layout).performClick();
		settle();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		// The intent may name its component directly or rely on the manifest to resolve it, and
		// either way it must lead to GroupActivity.
		assertEquals("com.jalsalio.mvvm.notifications.group.GroupActivity", opened.getComponent() != null
				? opened.getComponent().getClassName()
				: activity.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
		// Opening the group is expected to mark id 13, the last in the group, as viewed.
		assertTrue(requests.contains("POST /notification/13/viewed"));
	}

	@Test
	public void failedLoadLetsTheNextRefreshThrough() throws Exception {
		// The first load fails with 500; the status is then restored and the log cleared, so the
		// checks below see only the refresh's requests.
		status = 500;
		NotificationInboxActivity activity = Robolectric.buildActivity(NotificationInboxActivity.class).setup().get();
		settle();
		status = 200;
		requests.clear();

		shadowOf(activity).clickMenuItem(R.id.actionbar_refresh);
		settle();
		assertTrue(requests.contains("GET /notification/?offset=0&limit=20"));
		ListView list = activity.findViewById(android.R.id.list);
		// After the refresh, the wrapped adapter must hold the one default group.
		assertEquals(1, ((InboxEndlessAdapter) list.getAdapter()).getWrappedAdapter().getCount());
	}

	@Test
	public void anEmptyInboxShowsItsTitleAboveItsDescription() throws Exception {
		notifications = "[]";
		NotificationInboxActivity activity = Robolectric.buildActivity(NotificationInboxActivity.class).setup().get();
		settle();
		View screen = activity.getWindow().getDecorView();
		assertEquals("No notifications", text(screen, R.id.empty_title));
		assertEquals("Notifications about your work show up here.", text(screen, R.id.empty_description));

		// Switching to the unread tab replaces the empty title with its unread wording.
		activity.findViewById(R.id.tab_3).performClick();
		settle();
		assertEquals("No unread notifications", text(screen, R.id.empty_title));
	}

	@Test
	public void selectedTabIsRememberedForTheNextInbox() {
		// Each check uses a new InboxTabs, so the selection must be stored beyond the object; the
		// second pair shows that a later selection overwrites the first.
		new InboxTabs(RuntimeEnvironment.getApplication()).selectTab(NotificationFilter.AT_ME_NOTIFICATIONS);
		assertEquals(NotificationFilter.AT_ME_NOTIFICATIONS, new InboxTabs(RuntimeEnvironment.getApplication()).getSelectedTab());
		new InboxTabs(RuntimeEnvironment.getApplication()).selectTab(NotificationFilter.MY_UNREAD_NOTIFICATIONS);
		assertEquals(NotificationFilter.MY_UNREAD_NOTIFICATIONS, new InboxTabs(RuntimeEnvironment.getApplication()).getSelectedTab());
	}
}
