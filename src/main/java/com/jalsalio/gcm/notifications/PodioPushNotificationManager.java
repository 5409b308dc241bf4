package com.jalsalio.gcm.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.jalsalio.PodioLog;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.gson.dto.CountDTO;
import com.jalsalio.utils.MultiListHashMap;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * Process-wide singleton that keeps displayed notifications per type in sync with the system tray.
 * Public entry points are synchronized.
 */
public class PodioPushNotificationManager implements 
OnNotificationCreationListener, 
NotificationDataRequester.OnMetaDataRequestFinishListener {

	private static final String TAG = "GCM";
	private static PodioPushNotificationManager instance = null;
	
	/**
	 * The notification factory is responsible for passing data and formatting notifications.
	 */
	private AbstractNotificationFactory notificationFactory;
	/**
	 * A list of the currently active notifications. It compares new notifications 
	 * with the current ones before deciding to update or cancel the current one.
	 */
	private CachedGcmMultiListHashMap displayedNotifications;
	/**
	 * The manager shows and cancels notifications based on the information it 
	 * gains from comparison of currently displayed notifications to new ones. 
	 */
	private NotificationManager notificationManager;
	
	/**
	 * The context object
	 */
	private Context context;

	private boolean shouldPlaySound;
	
	public static synchronized PodioPushNotificationManager getInstance() {
		if (instance == null) {
			instance = new PodioPushNotificationManager();
		}
		return instance;
	}

	private PodioPushNotificationManager() {
	}

	/**
	 * Constructs or updates a notification from GcmMessage type.
	 */
	private void constructNotifcation(SupportedPodioPushNotifications messageType, CountDTO countDto) {
		// The list is reversed in place. Later, the factory removes its first element, so this
		// list must be modifiable.
		List<GcmMessage> existingGcmMessages = displayedNotifications.getValues(messageType);
			
		if (existingGcmMessages != null && !existingGcmMessages.isEmpty()) {
			// We reverse the notifications, to display the newer ones first.
			Collections.reverse(existingGcmMessages);
			
			switch (messageType) {
			case CONVERSATION:
				notificationFactory.createConversationNotification(this, existingGcmMessages, countDto, shouldPlaySound);
				break;
			case DEFAULT:
				notificationFactory.createDefaultNotification(this, existingGcmMessages, countDto, shouldPlaySound);
				break;	
			default:
				notificationFactory.createDefaultNotification(this, existingGcmMessages, countDto, shouldPlaySound);
				break;	
			}

			// After the first build, later updates play sound until onCleanFinish turns it off
			// again.
			shouldPlaySound = true;
		} else {
			// An empty group means nothing is left to show, so the tray entry with that type's id
			// is removed.
			notificationManager.cancel(messageType.getID());
		}
	}
	
	/**
	 * Constructs or updates a notification from GcmMessage object.
	 */
	private void constructNotification(GcmMessage newGcmMessage, CountDTO countDto) {
		SupportedPodioPushNotifications messageType = newGcmMessage.getType();
		displayedNotifications.add(messageType, newGcmMessage);
		
		constructNotifcation(messageType, countDto);
	}
	
	private void fetchData() {
		new NotificationDataRequester().fetchConversationData(context, this, null);
		new NotificationDataRequester().fetchDefaultData(context, this, null);
	}

	/**
	 * Fetches data about the currently displayed notifications as well as about the new notification, based on the notification type.
	 */
	private void fetchData(GcmMessage newGcmMessage) {
		NotificationDataRequester favDataRequester = new NotificationDataRequester();
		
		switch (newGcmMessage.getType()) {
		case CONVERSATION:
			favDataRequester.fetchConversationData(context, this, newGcmMessage);
			break;
		case DEFAULT:
			favDataRequester.fetchDefaultData(context, this, newGcmMessage);
			break;	
		// Test messages skip the data fetch and caching and are shown straight away.
		case ADMIN_TOOLS_GCM_TEST:			
			shouldPlaySound = newGcmMessage.getShouldPlaySound();
			notificationFactory.createSimpleNotification(this, newGcmMessage, shouldPlaySound);
			break;
		default:
			favDataRequester.fetchDefaultData(context, this, newGcmMessage);
			break;	
		}	
	}
	
	public synchronized MultiListHashMap<SupportedPodioPushNotifications, GcmMessage> getDisplayedNotifications(Context context, NotificationManager notificationManager){
		init(context, notificationManager);
		
		return displayedNotifications.getShallowClone();
	}
	
	/**
	 * Call this method to either start, update or cancel a notification.
	 */
	public synchronized void handleNotification(Context context, Bundle notificationBundle, NotificationManager notificationManager) {
		init(context, notificationManager);
		GcmMessage newGcmMessage;

		try {
			newGcmMessage = new GcmMessage(notificationBundle);
			// When the app is in the foreground, conversation pushes are dropped here and not
			// cached.
			if (newGcmMessage.getType() == SupportedPodioPushNotifications.CONVERSATION 
					&& !PodioApplication.isAppInBackground(context)) {
				PodioLog.printInfo(TAG, "the app is in the foreground so let faye handle the chat message instead. bundle: " + notificationBundle.toString());
				return;
			}
		} catch (JSONException e) {
			PodioLog.printInfo(TAG, "We are not able to parse the bundle to GcmMessage: " + notificationBundle.toString());
			return;
		}

		fetchData(newGcmMessage);
	}
	
	/**
	 * The context is replaced on every call. The manager, factory and map are set only once, the
	 * first time.
	 */
	private void init(Context context, NotificationManager notificationManager) {
		this.context = context;
		
		if (this.notificationManager == null) {
			this.notificationManager = notificationManager;
		}
		
		if (notificationFactory == null) {
			notificationFactory = new PodioNotificationFactory(context);
		}

		if (displayedNotifications == null) {
			displayedNotifications = new CachedGcmMultiListHashMap(context);
			// On first use, loads data for both groups so cached notifications can be shown again.
			fetchData();
		}
	}
	
	public synchronized void onCleanFinish(List<GcmMessage> values, SupportedPodioPushNotifications messageType) {
		if (values != null) {
			displayedNotifications.put(messageType, values);
			shouldPlaySound = false;
			
			if (values.isEmpty()) {
				constructNotifcation(messageType, null);
			} else {
				fetchData();
			}
		}
	}

	@Override
	public synchronized void onNotificationCreated(Notification notification, int notificationID) {
		notificationManager.notify(notificationID, notification);
		// Every displayed notification triggers a prune pass, which reports back through
		// onCleanFinish.
		context.startService(PushNotificationCleanerIntentBuilder.buildPruneAllNotificationsIntent());
	}

	@Override
	public synchronized void onRequestFinished(GcmMessage newGcmMessage, CountDTO countDTO) {
		constructNotification(newGcmMessage, countDTO);
	}

	@Override
	public synchronized void onRequestFinished(SupportedPodioPushNotifications type, CountDTO countDTO) {
		constructNotifcation(type, countDTO);
	}
}
