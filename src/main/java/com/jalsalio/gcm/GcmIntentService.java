package com.jalsalio.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jalsalio.AppBuildConfig;
import com.jalsalio.PodioLog;
import com.jalsalio.gcm.notifications.PodioPushNotificationManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {

	public static final String TAG = "GCM";
	private NotificationManager mNotificationManager;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	/**
	 * A missing "extra" object means a full refresh; "type" inside "extra" is required once
	 * "extra" is present, otherwise a JSONException ends handling.
	 */
	private void broadcastRefreshTaskWidget(JSONObject podio) throws JSONException {
		PodioLog.printInfo(TAG, "Broadcasting refresh tasks app widget");
		String refreshType = "all";
		if (podio.has("extra")) {
			refreshType = podio.getJSONObject("extra").getString("type");
		}
		// Action and extra key are plain strings, so the widget receiver must match them exactly.
		Intent intent = new Intent("com.jalsalio.intent.action.ACTION_TASKS_WIDGET_LIST_REFRESH");
		intent.putExtra("com.jalsalio.APP_WIDGET_TASKS_REFRESH_TYPE", refreshType);
		sendBroadcast(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Must be read from the same intent the receiver delivered, or the type cannot be
		// resolved.
		String messageType = gcm.getMessageType(intent);

		// An empty bundle skips all handling but still reaches the wake lock release below.
		if (!extras.isEmpty()) {
			/*
			 * Filter messages based on message type. Since it is likely that
			 * GCM will be extended in the future with new message types, just
			 * ignore any message types you're not interested in, or that you
			 * don't recognize. For example, if you were to add a "Notify" button
			 * that sent a message back to the app server, it could respond with
			 * a message of type "ack" that you'd want to ignore.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				if (AppBuildConfig.DEV_MODE) {
					Log.d(TAG, "Send error: " + extras.toString());
				}
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				if (AppBuildConfig.DEV_MODE) {
					Log.d(TAG, "Deleted messages on server: " + extras.toString());
				}
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				if (AppBuildConfig.DEV_MODE) {
					Log.d(TAG, "Received: " + extras.toString());
				}
				try {
					// A missing or malformed "podio" payload or a missing "type" lands in the
					// catch and the message is dropped.
					JSONObject podio = new JSONObject(extras.getString("podio", ""));
					// Task changes only refresh the widget and never show a notification.
					if (podio.getString("type").equals("tasks_modification")) {
						broadcastRefreshTaskWidget(podio);
					} else {
						// Payloads without "alert" produce no visible notification.
						if (extras.containsKey("alert")) {
							PodioPushNotificationManager.getInstance().handleNotification(this, extras, mNotificationManager);
						}
					}
				} catch (JSONException e) {
					// Ignore
				}

			} else {
				if (AppBuildConfig.DEV_MODE) {
					Log.d(TAG, "Received unknown type: " + extras.toString());
				}
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
}
