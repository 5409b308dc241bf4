/*
 * Loads one notification group, first from the cache and then from the network, and publishes each
 * result as a loaded event to its callback. load reads the store, publishes any cached group, and
 * then always fetches from the repository. The fetched group is saved to the store when present
 * and published with a success flag. reload removes the stored entry and fetches directly. The
 * static accessors let the anonymous callbacks reach the presenter's fields.
 */
package com.jalsalio.mvvm.notifications.group;

import com.jalsalio.mvvm.Event;
import com.jalsalio.mvvm.LoaderBase;
import com.jalsalio.mvvm.ResultCallback;
import com.jalsalio.sdk.domain.NotificationData;
import com.jalsalio.sdk.domain.ObjectType;
import com.jalsalio.sdk.domain.PushNotification;

public class NotificationGroupPresenter extends LoaderBase<Event> {

	private ResultCallback<NotificationData> networkCallback;
	private ResultCallback<NotificationData> cacheCallback;
	private NotificationGroupStore store;
	private NotificationGroupRepository repository;

	public static class NotificationGroupLoadedEvent extends Event {

		private NotificationData group;

		public NotificationGroupLoadedEvent(NotificationData group, boolean loaded) {
			// The loaded flag goes to the base event, and the view model reads it back with
			// isSuccess.
			super(Event.Type.NOTIFICATION_GROUP, loaded);
			this.group = group;
		}

		public NotificationData getGroup() {
			return group;
		}
	}

	public NotificationGroupPresenter(long referenceId, ObjectType referenceType) {
		this.store = new NotificationGroupStore(referenceId, referenceType);
		this.repository = new NotificationGroupRepository(referenceId, referenceType);
		cacheCallback = createCacheCallback();
		networkCallback = createNetworkCallback();
	}

	private ResultCallback<NotificationData> createNetworkCallback() {
		return new ResultCallback<NotificationData>() {
			@Override
			public void onResult(NotificationData data) {
				if (data != null) {
					// A cache miss publishes nothing here, so in that case the first event the
					// listener gets comes from the network fetch.
					publish(new NotificationGroupLoadedEvent(data, true));
				}
				getRepository(NotificationGroupPresenter.this).fetchNotificationGroup(
				        getCallback(NotificationGroupPresenter.this));
			}
		};
	}

	private ResultCallback<NotificationData> createCacheCallback() {
		return new ResultCallback<NotificationData>() {
			@Override
			public void onResult(NotificationData data) {
				boolean hasData = data != null;
				if (hasData) {
					getStore(NotificationGroupPresenter.this).saveNotificationGroup(data);
				}
				// A failed fetch still publishes, with a null group and loaded set to false, so
				// listeners are told the load ended.
				publish(new NotificationGroupLoadedEvent(data, hasData));
			}
		};
	}

	static NotificationGroupStore getStore(NotificationGroupPresenter presenter) {
		return presenter.store;
	}

	static NotificationGroupRepository getRepository(NotificationGroupPresenter presenter) {
		return presenter.repository;
	}

	static ResultCallback<NotificationData> getCallback(NotificationGroupPresenter presenter) {
		return presenter.cacheCallback;
	}

	public void load() {
		store.loadNotificationGroup(networkCallback);
	}

	public void markAsViewed() {
		repository.markNotificationAsViewed();
	}

	public void markPushAsOpened(PushNotification pushPayload) {
		repository.markPushAsOpened(pushPayload);
	}

	public void reload() {
		store.clear();
		// Because the entry is removed first, a load started after this call finds nothing cached
		// until this fetch saves a new group.
		repository.fetchNotificationGroup(cacheCallback);
	}
}
