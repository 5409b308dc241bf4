/*
 * Tests how the presence service keeps track of views and how a ping gets started. Events reach
 * the service as a Parcelable extra. Each request the service makes shows up as a started service
 * whose body extra holds the event JSON. tearDown forgets the session that the second test sets up
 * through TestApi.
 */
package com.jalsalio.service.presence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalsalio.TestApi;
import com.jalsalio.activity.Stream;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.jsons.RealtimeEvent;
import com.novoda.httpservice.provider.IntentWrapper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PresenceServiceTest {

	private static Intent presence(RealtimeEvent event) {
		// The cast selects the Parcelable overload of putExtra.
		return new Intent(RuntimeEnvironment.getApplication(), PresenceService.class).putExtra(PresenceService.PRESENCE_OBJECT_EXTRA, (android.os.Parcelable) event);
	}

	@After
	public void tearDown() throws Exception {
		TestApi.forgetSession();
	}

	@Test
	public void viewIsPostedOnceAndTheLastLeaveStopsTheService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<PresenceService> controller = Robolectric.buildService(PresenceService.class).create();
		RealtimeEvent view = new RealtimeEvent("object:view", 1, "sig", "item", 42);

		// The first view of an object is posted once, with the event's own JSON as the body.
		controller.withIntent(presence(view)).startCommand(0, 1);
		Intent posted = shadowOf(app).getNextStartedService();
		assertEquals(view.toJsonString(), posted.getStringExtra(IntentWrapper.EXTRA_BODY));

		// A second view of the same object posts nothing.
		controller.withIntent(presence(view)).startCommand(0, 2);
		assertNull(shadowOf(app).getNextStartedService());

		// The leave goes out as a local broadcast, which is delivered only when the main looper is
		// idled. A single leave, even after two views, is expected to post the leave event and
		// make the service stop itself.
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(PresenceService.ACTION_LEAVE_STOP_BROADCAST)
				.putExtra(PresenceService.PRESENCE_OBJECT_EXTRA, (android.os.Parcelable) new RealtimeEvent("object:leave", 1, "sig", "item", 42)));
		shadowOf(Looper.getMainLooper()).idle();
		Intent left = shadowOf(app).getNextStartedService();
		assertTrue(new JSONObject(left.getStringExtra(IntentWrapper.EXTRA_BODY)).getJSONObject("event").getString("type").equals("object:leave"));
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());

		// After the stop, a new view is posted again, so earlier views do not carry over.
		controller.withIntent(presence(view)).startCommand(0, 3);
		assertFalse(shadowOf(app).getNextStartedService() == null);
	}

	@Test
	public void userStatusStartsThePing() throws Exception {
		TestApi api = new TestApi();
		// The activity is created first, then the app is pointed at the test API before it starts
		// and resumes. Settling lets the user status call finish.
		ActivityController<Stream> controller = Robolectric.buildActivity(Stream.class, ActivityIntents.streamIntent()).create();
		api.pointApp();
		controller.start().postCreate(null).resume().visible();
		TestApi.settle();
		api.close();

		Intent ping = null;
		// Keeps the last started intent whose action is the ping start, so a later ping replaces
		// an earlier one.
		for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			if (PresenceService.ACTION_VIEW_START_PING.equals(started.getAction())) {
				ping = started;
			}
		}
		assertEquals(PresenceService.class.getName(), ping.getComponent().getClassName());
		RealtimeEvent event = ping.getParcelableExtra(PresenceService.PRESENCE_OBJECT_EXTRA);
		assertEquals("{\"event\":{\"type\":\"user:ping\",\"user_id\":7,\"signature\":\"p\"}}", event.toJsonString());
	}
}
