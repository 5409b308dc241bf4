/*
 * Tests how the push message service reacts to incoming payloads. A message with a "podio" JSON
 * payload and an alert shows a notification. A tasks modification payload broadcasts a widget
 * refresh. A message without a payload is ignored. A delivered push broadcast starts the service,
 * which fetches the notification and builds one that opens it.
 */
package com.jalsalio.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalsalio.TestApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

	@Test
	public void testMessageShowsItsAlertAndTaskMessageRefreshesTheWidget() {
		GcmIntentService service = Robolectric.buildService(GcmIntentService.class).create().get();

		// The "test" type shows the alert text as the notification content.
		service.onHandleIntent(new Intent().putExtra("podio", "{\"type\": \"test\"}").putExtra("alert", "Ping from the tools"));
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Ping from the tools", shadowOf(shown.get(0)).getContentText().toString());

		service.onHandleIntent(new Intent().putExtra("podio", "{\"type\": \"tasks_modification\"}"));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only the last broadcast is checked, since earlier ones may come from the first message.
		assertEquals("all", sent.get(sent.size() - 1).getStringExtra("com.jalsalio.APP_WIDGET_TASKS_REFRESH_TYPE"));
	}

	@Test
	public void messageWithoutPayloadIsDroppedWithoutNotification() {
		GcmIntentService service = Robolectric.buildService(GcmIntentService.class).create().get();

		// Without the "podio" extra the message is dropped, even though it carries an alert.
		service.onHandleIntent(new Intent().putExtra("alert", "Hello"));
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(manager).getAllNotifications().size());
	}

	@Test
	public void pushBroadcastIsShownAndOpensItsGroup() throws Exception {
		// The canned answers give the unread count and the details of notification 55, including
		// its creator.
		TestApi api = new TestApi().answer("GET /notification/inbox/new/count", "{\"new\": 2}")
				.answer("GET /notification/55/v2", "{\"context\": {\"ref\": {\"type\": \"status\", \"id\": 5}, \"data\": {}}, \"notifications\": [{\"notification_id\": 55,"
						+ " \"type\": \"comment\", \"text\": \"Ann commented\", \"user\": {}, \"created_by\": {\"type\": \"user\", \"id\": 3, \"name\": \"Ann\"}}]}");
		// A push receive broadcast in the app's category must be handled by the app's receiver,
		// which starts GcmIntentService.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.jalsalio")
				.putExtra("podio", "{\"type\": \"notification\", \"id\": 55}").putExtra("alert", "Ann commented"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), push.getComponent().getClassName());

		Robolectric.buildService(GcmIntentService.class).create().get().onHandleIntent(push);
		// serveAll lets the mock server answer the requests the service made before it is closed.
		TestApi.serveAll(api.server);
		api.close();

		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		// The notification title is the creator name from the details answer.
		assertEquals("Ann", shadowOf(shown).getContentTitle().toString());
		Intent[] opened = shadowOf(shown.contentIntent).getSavedIntents();
		// The last intent in the notification's pending intent must carry notification_id 55 in
		// its URI.
		assertEquals("55", opened[opened.length - 1].getData().getQueryParameter("notification_id"));
	}
}
