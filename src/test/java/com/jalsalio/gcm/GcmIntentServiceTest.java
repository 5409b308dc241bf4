package com.jalsalio.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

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

		service.onHandleIntent(new Intent().putExtra("podio", "{\"type\": \"test\"}").putExtra("alert", "Ping from the tools"));
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Ping from the tools", shadowOf(shown.get(0)).getContentText().toString());

		service.onHandleIntent(new Intent().putExtra("podio", "{\"type\": \"tasks_modification\"}"));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("all", sent.get(sent.size() - 1).getStringExtra("com.jalsalio.APP_WIDGET_TASKS_REFRESH_TYPE"));
	}
}
