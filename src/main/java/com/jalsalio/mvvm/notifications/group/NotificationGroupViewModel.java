/*
 * Holds the notification items for one group across fragment recreation and republishes them to
 * the current listener. Creating it builds the presenter, registers itself as the presenter's
 * callback and marks the group viewed straight away. Each loaded event from the presenter becomes
 * a reversed list of items, which is published as an update; a failed load publishes an update
 * with null items. Each successful load touches the flag timer, and isLoaded reports that timer's
 * expiry state.
 */
package com.jalsalio.mvvm.notifications.group;

import android.content.Intent;
import android.os.Bundle;

import com.jalsalio.gcm.notifications.PodioNotificationBuilder;
import com.jalsalio.mvvm.BasePresenter;
import com.jalsalio.mvvm.Callback;
import com.jalsalio.mvvm.Event;
import com.jalsalio.mvvm.Event2;
import com.jalsalio.mvvm.notifications.group.NotificationGroupPresenter.NotificationGroupLoadedEvent;
import com.jalsalio.mvvm.utils.FlagTimer;
import com.jalsalio.sdk.domain.NotificationData;
import com.jalsalio.sdk.domain.Notifications.Notification;
import com.jalsalio.sdk.domain.ObjectType;
import com.jalsalio.sdk.domain.PushNotification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Use a view model to retain data.
 */
public class NotificationGroupViewModel extends BasePresenter<Event2> implements
        Callback<Event> {

	public static class NotificationGroupUpdateEvent extends Event2 {

		private Collection<NotificationItem> items;

		public NotificationGroupUpdateEvent(Collection<NotificationItem> items) {
			super(Event2.EventType.NOTIFICATION_GROUP);
			this.items = items;
		}

		public Collection<NotificationItem> getItems() {
			return items;
		}
	}

	private NotificationGroupPresenter presenter;
	private FlagTimer stateHolder;
	private List<NotificationItem> items;

	public NotificationGroupViewModel(long referenceId, ObjectType referenceType) {

		presenter = new NotificationGroupPresenter(referenceId, referenceType);
		presenter.setCallback(this);
		presenter.markAsViewed();
		stateHolder = new FlagTimer();
	}

	public void handleLaunchIntent(Bundle savedInstanceState, Intent intent) {
		PushNotification pushPayload = PodioNotificationBuilder.extractPayload(intent);
		// A saved state means the screen is being recreated, so the push is marked opened only on
		// the first launch.
		if (savedInstanceState == null && pushPayload != null) {
			presenter.markPushAsOpened(pushPayload);
		}
	}

	public void loadGroup() {
		presenter.load();
	}

	public void reloadGroup() {
		presenter.reload();
	}

	public void redeliver() {
		// The items stay null until the first successful load, so an early redeliver sends a null
		// list.
		publish(new NotificationGroupUpdateEvent(items));
	}

	@Override
	public void onResult(Event event) {
		switch (event.getType()) {
		case NOTIFICATION_GROUP:
			onGroupLoaded((NotificationGroupLoadedEvent) event);
			break;
		default:
			break;
		}
	}

	private void onGroupLoaded(NotificationGroupLoadedEvent e) {
		NotificationData group = e.getGroup();
		// This needs both the success flag and a non-null group; a cache miss has neither.
		if (e.isSuccess() && group != null) {
			items = new ArrayList<NotificationItem>();
			for (Notification notification : group.getNotifications()) {
				// All items share the group's single context, so they get the same description
				// label and the same reference.
				items.add(new NotificationItem(group.getNotificationContext(), notification));
			}
			if(!items.isEmpty()) {
				// Reverses the order the group data gives; for example, notifications a, b, c are
				// listed as c, b, a.
				Collections.reverse(items);
			}
			stateHolder.touch();
			publish(new NotificationGroupUpdateEvent(items));
		} else {
			publish(new NotificationGroupUpdateEvent(null));
		}
	}

	public boolean isLoaded() {
		// Returns the timer's expiry state, which the fragment treats as the group already being
		// loaded.
		return stateHolder.isExpired();
	}
}
