/*
 * Runs a started Android service that sends presence events to the server as uncached API
 * requests. A "user:ping" event is stored and resent by a timer every 30 seconds. Any other event
 * type is sent once and remembered by a key of type, reference type and reference id, so repeats
 * are skipped. Leave events arrive as local broadcasts; each drops its matching key and sends the
 * leave event, and the service stops once no keys remain. The main thread and the timer thread
 * share the stored ping event under one lock, and onDestroy unregisters the receiver and cancels
 * the timer.
 */
package com.jalsalio.service.presence;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalsalio.application.PodioApplication;
import com.jalsalio.jsons.RealtimeEvent;
import com.jalsalio.service.ApiIntents;
import com.jalsalio.service.receiver.MessageHandlerReceiver;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.codehaus.jackson.JsonNode;
import org.eclipse.jetty.util.ConcurrentHashSet;

public class PresenceService extends Service {

	private final static String LOG_TAG = "PresenceService";

	public static final String ACTION_VIEW_START_PING = "com.jalsalio.service.presence.intent.action.ACTION_VIEW_START_PING";
	public static final String ACTION_LEAVE_STOP_BROADCAST = "com.jalsalio.service.presence.intent.action.ACTION_LEAVE_STOP_BROADCAST";

	public static final String PRESENCE_OBJECT_EXTRA = "com.jalsalio.service.presence.PRESENCE_OBJECT";

	/**
	 * Both the first delay and the period of the ping timer: 30 * 1000 = 30000 ms.
	 */
	private final static long PING_INTERVAL_MS = 30 * 1000;

	/**
	 * Created on the first ping intent and kept for the service's life; it stays null until then,
	 * which onDestroy checks before cancelling.
	 */
	private Timer pingTimer;

	/**
	 * Keys of view events already sent, each built as type + refType + refId; the leave receiver
	 * removes them, and an empty set stops the service.
	 */
	private Set<String> activeKeys;

	/**
	 * Latest ping event, replaced by each new ping intent and read by PingTask on the timer
	 * thread, both under lock.
	 */
	private RealtimeEvent presenceObject;

	private ApiIntents api;

	/**
	 * Created with the service, so it posts to the thread that constructed it; PingTask uses it
	 * because its timer thread has no looper to build a Handler on.
	 */
	private Handler handler = new Handler();
	private Object lock = new Object();

	private LocalBroadcastManager broadcastManager;
	private LeaveBroadcastReceiver leaveReceiver;

	@Override
	public IBinder onBind(Intent arg0) {
		// Started-only service: returning null means clients cannot bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		api = PodioApplication.getService();
		activeKeys = new ConcurrentHashSet<String>();

		broadcastManager = LocalBroadcastManager.getInstance(this);

		leaveReceiver = new LeaveBroadcastReceiver();

		IntentFilter intentFilter = new IntentFilter(ACTION_LEAVE_STOP_BROADCAST);
		// Leave events reach the service only through this local broadcast registration;
		// onStartCommand treats every non-ping event as a view start.
		broadcastManager.registerReceiver(leaveReceiver, intentFilter);

		Log.v(LOG_TAG, "PresenceService created");

	}

	@Override
	public void onDestroy() {
		// Must mirror the registration in onCreate; cancelling the timer ends further pings from
		// its thread.
		broadcastManager.unregisterReceiver(leaveReceiver);
		if (pingTimer != null) {
			pingTimer.cancel();
		}
		Log.v(LOG_TAG, "PresenceService destroyed");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Null when the system recreates this START_STICKY service without a pending intent;
		// nothing is sent then.
		if (intent != null) {

			// Read the presence object from the intent
			RealtimeEvent presence = intent.getParcelableExtra(PRESENCE_OBJECT_EXTRA);

			if (presence != null) {

				// The type string picks the path: exactly "user:ping" starts or updates the
				// pinger, and any other type is treated as a view start.
				if (presence.type.equals("user:ping")) {

					// A user wants to start pinging

					synchronized (lock) {
						// Stored before the timer is created, so PingTask never reads a null
						// event; a later ping intent only swaps the event that the running timer
						// sends.
						presenceObject = presence;
					}

					if (pingTimer == null) {

						// Start the pinger
						pingTimer = new Timer();

						PingTask task = new PingTask();
						// The first ping fires 30 s after the first ping intent, then every 30 s
						// measured from that schedule rather than from the end of each run.
						pingTimer.scheduleAtFixedRate(task, PING_INTERVAL_MS, PING_INTERVAL_MS);
					}

					Log.v(LOG_TAG, "Starting pinger: " + presence.toJsonString());

				} else {

					// A user has started viewing

					String key = presence.type + presence.refType + presence.refId;

					// We check if we are already sending the same view event
					if (!activeKeys.contains(key)) {

						// Example: type "object:view", refType "task" and refId 12 give the key
						// "object:viewtask12"; a second identical view event is only logged, not
						// resent, until a leave removes the key.
						activeKeys.add(key);

						// The returned intent is run by startService; its receiver only logs the
						// outcome, and handleError returning false lets the base receiver show its
						// default error toasts.
						Intent requestIntent = api.getUncachedRequest(presence.toJsonString(),
								new MessageHandlerReceiver(new Handler(), this) {

									@Override
									public void onSuccess(JsonNode result) {

									}
									
									@Override
									public boolean handleError(boolean fromServer, JsonNode errorJson) {
										
										return false;
									}

									@Override
									public void onResult(int resultCode, String result) {
										Log.v(LOG_TAG, "Viewing starting result: " + resultCode + " : " + result);
									}
								});

						startService(requestIntent);

						Log.v(LOG_TAG, "Viewing starting: " + presence.toJsonString());

					} else {
						Log.v(LOG_TAG, "Already viewing starting: " + presence.toJsonString());
					}
				}
			} else {
				Log.v(LOG_TAG, "Presence object is null");
			}
		}

		// START_STICKY asks the system to recreate the service after it is killed, which is why a
		// null intent is handled above.
		return START_STICKY;
	}

	/**
	 * Runs on the Timer's own background thread, not on the main thread.
	 */
	private class PingTask extends TimerTask {

		@Override
		public void run() {

			String json = null;

			synchronized (lock) {
				// Serialized under the lock so a ping intent cannot swap the event mid-read; the
				// request is then built outside the lock.
				json = presenceObject.toJsonString();
			}

			Intent requestIntent = api.getUncachedRequest(json, new MessageHandlerReceiver(handler, PresenceService.this) {

				@Override
				public void onSuccess(JsonNode result) {

				}
				
				@Override
				public boolean handleError(boolean fromServer, JsonNode errorJson) {
					
					return false;
				}

				@Override
				public void onResult(int resultCode, String result) {
					Log.v(LOG_TAG, "Pinging result: " + resultCode + " : " + result);
				}
			});

			startService(requestIntent);

			Log.v(LOG_TAG, "Pinging: " + json);
		}

	};

	/**
	 * Receives leave broadcasts sent through LocalBroadcastManager, which delivers them on the
	 * main thread.
	 */
	private class LeaveBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			RealtimeEvent presence = intent.getParcelableExtra(PRESENCE_OBJECT_EXTRA);

			// Maps the leave type back to the start key it cancels: "object:leave" removes the
			// "object:view" key, and any other type removes the "typing:start" key; e.g.
			// "object:leave" with "task" and 12 removes "object:viewtask12".
			String key = (presence.type.equals("object:leave") ? "object:view" : "typing:start") + presence.refType
					+ presence.refId;

			// Removing an absent key changes nothing, so the leave request is still sent even if
			// no matching start was recorded.
			activeKeys.remove(key);

			Intent requestIntent = api.getUncachedRequest(presence.toJsonString(),
					new MessageHandlerReceiver(new Handler(), PresenceService.this) {

						@Override
						public void onSuccess(JsonNode result) {
						}
						
						@Override
						public boolean handleError(boolean fromServer, JsonNode errorJson) {
							
							return false;
						}

						@Override
						public void onResult(int resultCode, String result) {
							Log.v(LOG_TAG, "Leaving stopping result: " + resultCode + " : " + result);
						}
					});

			startService(requestIntent);

			// When the last key is removed, we stop the service
			if (activeKeys.isEmpty()) {
				// stopSelf leads to onDestroy, which cancels the ping timer as well.
				stopSelf();
			}

			Log.v(LOG_TAG, "Leaving stopping: " + presence.toJsonString());
		}

	};
}
