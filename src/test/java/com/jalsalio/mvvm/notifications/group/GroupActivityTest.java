/*
 * Checks GroupActivity, which lists a group of notifications for one object, against a
 * MockWebServer whose dispatcher records every request as method and path and answers by path.
 * setUp installs the Picasso content provider, starts the server, sets up the SDK against it and
 * restores a session from fixed token values. The status field lets a test make the notification
 * list request fail and later succeed. settle gives background requests time to finish while
 * draining the main looper.
 */
package com.jalsalio.mvvm.notifications.group;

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
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.sdk.PodioApi;
import com.jalsalio.sdk.PodioSdk;
import com.jalsalio.sdk.domain.ObjectType;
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
public class GroupActivityTest {

	/**
	 * Template for one comment notification; String.format fills in the id and text so the two
	 * entries differ.
	 */
	private static final String NOTE = "{\"notification_id\": %d, \"type\": \"comment\", \"text\": \"%s\","
			+ " \"created_on\": \"2020-01-01 10:00:00\", \"created_by\": {\"type\": \"user\", \"id\": 3, \"name\": \"Ann\"},"
			+ " \"data\": {\"value\": \"hello\"}}";

	private MockWebServer server;
	private final List<String> requests = new ArrayList<String>();
	/**
	 * Volatile because the dispatcher reads it on the server's thread while a test changes it on
	 * the test thread.
	 */
	private volatile int status = 200;

	@Before
	public void setUp() throws Exception {
		Robolectric.setupContentProvider(PicassoProvider.class);
		server = new MockWebServer();
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				requests.add(request.getMethod() + " " + request.getPath());
				// GET requests under /notification/status/ return two notifications, 11 "First"
				// then 12 "Second", with whatever status code is currently set.
				if (request.getPath().startsWith("/notification/status/") && request.getMethod().equals("GET")) {
					return new MockResponse().setResponseCode(status).setBody("{\"context\": {\"ref\": {\"type\": \"status\", \"id\": 7}}, \"notifications\": ["
							+ String.format(NOTE, 11, "First") + ", " + String.format(NOTE, 12, "Second") + "]}");
				}
				// Every other path gets an empty object, with 404 for /user/status paths and 200
				// for the rest.
				return new MockResponse().setResponseCode(request.getPath().startsWith("/user/status") ? 404 : 200).setBody("{}");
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
	 * Fifteen rounds of a 50 ms sleep and a main looper idle, about 750 ms in all, so work that
	 * finishes on other threads and posts back is handled.
	 */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 15; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void listsTheGroupNewestFirstAndOpensANotification() throws Exception {
		GroupActivity activity = Robolectric.buildActivity(GroupActivity.class, ActivityIntents.groupIntent(7, ObjectType.status, true)).setup().get();
		settle();

		// Opening the group must mark it viewed with a POST.
		assertTrue(requests.contains("POST /notification/status/7/viewed"));
		ListView list = activity.findViewById(android.R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// The server sent First before Second, so finding Second in row 0 shows the list is newest
		// first.
		assertEquals("Second", ((TextView) row.findViewById(R.id.notification_created_by_action)).getText().toString());

		shadowOf(list).performItemClick(0);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		// The click must start an intent that some activity can resolve.
		assertNotNull(activity.getPackageManager().resolveActivity(opened, 0));
	}

	@Test
	public void failedLoadLeavesTheListEmptyUntilARefresh() throws Exception {
		// With 500 the first load fails, leaving the list without an adapter or with an empty one;
		// switching back to 200 and using the refresh menu item then loads both notifications.
		status = 500;
		GroupActivity activity = Robolectric.buildActivity(GroupActivity.class, ActivityIntents.groupIntent(8, ObjectType.status, true)).setup().get();
		settle();
		ListView list = activity.findViewById(android.R.id.list);
		assertTrue(list.getAdapter() == null || list.getAdapter().getCount() == 0);

		status = 200;
		shadowOf(activity).clickMenuItem(R.id.actionbar_refresh);
		settle();
		assertEquals(2, list.getAdapter().getCount());
	}
}
