/*
 * Feeds push messages to FcmListenerService and checks what it shows, fetches and broadcasts. Each
 * message is a Bundle with a "podio" JSON payload and an optional "alert". The app's API points at
 * a mock server whose dispatcher logs every request and answers the status and notification paths.
 * Shown notifications are read from the shadow NotificationManager, and the intents they open come
 * from their content PendingIntents.
 */
package com.jalsalio.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.jalsalio.R;
import com.jalsalio.gcm.notifications.ClearNotificationIntents;
import com.jalsalio.gcm.notifications.NotificationType;
import com.jalsalio.gcm.notifications.PodioNotificationBuilder;
import com.jalsalio.gcm.notifications.PushNotificationCleaner;
import com.jalsalio.gcm.notifications.PushNotificationManager;
import com.jalsalio.mvvm.notifications.group.GroupActivity;
import com.jalsalio.mvvm.notifications.inbox.NotificationInboxActivity;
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

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class FcmListenerServiceTest {

	private MockWebServer server;
	/**
	 * Written on the server's thread and read by the test, hence a copy-on-write list.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private FcmListenerService service;

	@Before
	public void setUp() throws Exception {
		// Clears the push manager's static instance so that notifications grouped in an earlier
		// test do not carry over.
		Field instance = PushNotificationManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Creates Picasso's content provider before any notification is built.
		Robolectric.setupContentProvider(PicassoProvider.class);
		server = new MockWebServer();
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				String path = request.getPath();
				requests.add(request.getMethod() + " " + path);
				if (path.startsWith("/user/status")) {
					return new MockResponse().setBody("{\"inbox_new\": 3, \"profile\": {\"user_id\": 1, \"name\": \"Me\"}}");
				}
				// For a path such as /notification/55/v2, the id 55 becomes the notification id
				// and appears in the text. Its first digit, 5, becomes the id of the status the
				// context refers to; 66 gives 6.
				if (path.matches("/notification/\\d+/v2")) {
					String id = path.split("/")[2];
					return new MockResponse().setBody("{\"context\": {\"ref\": {\"type\": \"status\", \"id\": " + id.charAt(0) + "}},"
							+ " \"notifications\": [{\"notification_id\": " + id + ", \"type\": \"comment\", \"text\": \"Ann commented on " + id + "\","
							+ " \"created_by\": {\"type\": \"user\", \"id\": 3, \"name\": \"Ann\"}}]}");
				}
				// Any other request gets an empty object.
				return new MockResponse().setBody("{}");
			}
		});
		server.start();
		PodioSdk.setup(RuntimeEnvironment.getApplication(), "http", server.getHostName() + ":" + server.getPort(), "id", "secret");
		// A live session lets the service call the API without signing in.
		PodioApi.restoreSession("token", "refresh", 3600);
		service = Robolectric.buildService(FcmListenerService.class).create().get();
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	private void receive(String podio, String alert) throws InterruptedException {
		Bundle bundle = new Bundle();
		bundle.putString("podio", podio);
		// When alert is null, the bundle has no alert key at all.
		if (alert != null) {
			bundle.putString("alert", alert);
		}
		service.onMessageReceived(new RemoteMessage(bundle));
		// Ten rounds of a 30 ms sleep and idling, about 300 ms, give the service's fetch time to
		// post back to the main thread.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static List<Notification> shown() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications();
	}

	@Test
	public void notificationPushShowsItsTextAndOpensItsGroup() throws Exception {
		receive("{\"type\": \"notification\", \"id\": 55, \"context_id\": 5}", "Ann commented");

		assertEquals(1, shown().size());
		Notification notification = shown().get(0);
		// Title and text come from the fetched notification, not from the push's alert.
		assertEquals("Ann", shadowOf(notification).getContentTitle().toString());
		assertEquals("Ann commented on 55", shadowOf(notification).getContentText().toString());
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(GroupActivity.class.getName(), opened.getComponent().getClassName());
		// The context id 5 and the type status come from the fetched context ref.
		assertEquals(5L, opened.getLongExtra("reference_type_ID", -1));
		assertEquals(ObjectType.status, opened.getSerializableExtra("reference_type"));
		assertEquals(55L, PodioNotificationBuilder.extractPayload(opened).getId());
	}

	@Test
	public void withTheSoundTurnedOffAPushComesOnASilentChannel() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// commit writes at once, so sound is already off before the push arrives.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_key_notif_sound), false).commit();

		receive("{\"type\": \"notification\", \"id\": 55, \"context_id\": 5}", "Ann commented");

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's channel has no sound.
		assertNull(manager.getNotificationChannel(shown().get(0).getChannelId()).getSound());
	}

	@Test
	public void pushesAboutDifferentObjectsOpenTheInbox() throws Exception {
		receive("{\"type\": \"notification\", \"id\": 55, \"context_id\": 5}", "one");
		receive("{\"type\": \"notification\", \"id\": 66, \"context_id\": 6}", "two");

		// Pushes about objects 5 and 6 end up as a single notification.
		assertEquals(1, shown().size());
		Intent opened = shadowOf(shown().get(0).contentIntent).getSavedIntent();
		assertEquals(NotificationInboxActivity.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void clearPushLeavesOnlyTheUnreadObjectsMessages() throws Exception {
		receive("{\"type\": \"notification\", \"id\": 55, \"context_id\": 5}", "one");
		receive("{\"type\": \"notification\", \"id\": 66, \"context_id\": 6}", "two");
		// A push with a context id but no notification id and no alert clears object 5's messages.
		receive("{\"type\": \"notification\", \"context_id\": 5}", null);

		assertEquals(1, shown().size());
		Intent opened = shadowOf(shown().get(0).contentIntent).getSavedIntent();
		assertEquals(GroupActivity.class.getName(), opened.getComponent().getClassName());
		// Only object 6 is left, so the notification opens its group again.
		assertEquals(6L, opened.getLongExtra("reference_type_ID", -1));
	}

	@Test
	public void testPushShowsTheAlertAndOthersNeedAnAlert() throws Exception {
		// A notification push without an alert, a payload that is not JSON, and no payload at all
		// must each show nothing and send no request.
		receive("{\"type\": \"notification\", \"id\": 55, \"context_id\": 5}", null);
		receive("not json", "x");
		receive(null, "x");
		assertEquals(0, shown().size());
		assertTrue(requests.isEmpty());

		// A test push shows its alert as the text.
		receive("{\"type\": \"test\"}", "Hello from the tools");
		assertEquals(1, shown().size());
		assertEquals("Hello from the tools", shadowOf(shown().get(0)).getContentText().toString());
	}

	@Test
	public void taskPushRefreshesTheWidget() throws Exception {
		receive("{\"type\": \"tasks_modification\", \"extra\": {\"type\": \"completed\"}}", null);

		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The refresh is the last broadcast sent.
		Intent refresh = sent.get(sent.size() - 1);
		assertEquals("com.jalsalio.intent.action.ACTION_TASKS_WIDGET_LIST_REFRESH", refresh.getAction());
		// The extra carries the push's extra type, here completed.
		assertEquals("completed", refresh.getStringExtra("com.jalsalio.APP_WIDGET_TASKS_REFRESH_TYPE"));
		assertEquals(0, shown().size());
	}

	@Test
	public void markReadActionMarksViewedAndClearsTheNotification() throws Exception {
		receive("{\"type\": \"notification\", \"id\": 55, \"context_id\": 5}", "Ann commented");
		assertEquals(1, shown().size());

		PushNotificationCleaner cleaner = Robolectric.buildService(PushNotificationCleaner.class).create().get();
		Intent markRead = ClearNotificationIntents.markGroupReadIntent(NotificationType.NOTIFICATION);
		// The cleaner's onHandleIntent is called directly through reflection rather than by
		// starting the service.
		java.lang.reflect.Method handle = PushNotificationCleaner.class.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		handle.invoke(cleaner, markRead);
		for (int i = 0; i < 10; i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}

		// Marking read posts viewed for notification 55 and removes the notification.
		assertTrue(requests.contains("POST /notification/55/viewed"));
		assertEquals(0, shown().size());
	}
}
