/*
 * Caches one notification group in the notifications cache store, under a key built from the
 * reference id and type. A read reports the stored group, or null, through a callback, and read
 * errors are also turned into null. A write replaces the entry, and clear removes it.
 */
package com.jalsalio.mvvm.notifications.group;

import com.jalsalio.mvvm.BaseCache;
import com.jalsalio.mvvm.ResultCallback;
import com.jalsalio.sdk.domain.ObjectType;
import com.jalsalio.sdk.domain.NotificationData;
import com.jalsalio.sdk.ApiRequest;

public class NotificationGroupStore extends BaseCache {

	private ReferenceKey key;

	public NotificationGroupStore(long referenceId, ObjectType referenceType) {
		super(BaseCache.CacheStore.NOTIFICATIONS_STORE);
		this.key = new ReferenceKey(referenceId, referenceType);
	}

	public void clear() {
		getStore().remove(key);
	}

	public void loadNotificationGroup(final ResultCallback<NotificationData> callback) {
		getStore().get(key, NotificationData.class)
		        .withErrorListener(new ApiRequest.ErrorListener() {
					@Override
					public boolean onErrorOccurred(Throwable e) {
						// To the caller, a read error looks the same as a missing entry.
						callback.onResult(null);
						return true;
					}
				})
		        .withResultListener(new ApiRequest.ResultListener<NotificationData>() {
			@Override
			public boolean onRequestPerformed(NotificationData notificationData) {
				callback.onResult(notificationData);
				return true;
			}
		});
	}

	public void saveNotificationGroup(NotificationData notificationData) {
		getStore().set(key, notificationData);
	}

	/**
	 * The key holds the id and the enum name of the type. For example, id 42 of type item renders
	 * as "referenceId:42 referenceType:item".
	 */
	private static class ReferenceKey {

		private long referenceId;
		private String referenceType;

		public ReferenceKey(long referenceId, ObjectType type) {
			this.referenceId = referenceId;
			// name() throws NullPointerException when the type is null, which happens when the
			// launch intent had no type extra.
			this.referenceType = type.name();
		}

		@Override
		public String toString() {
			return "referenceId:" + referenceId + " referenceType:" + referenceType;
		}
	}

}
