/*
 * Wraps the three remote calls for one notification group: fetching it, marking it viewed, and
 * marking a push payload as opened. The id and object type given at construction select the group
 * for every call. The fetch reports both results and failures through one callback, with null
 * standing for failure. The two marking calls only log their errors.
 */
package com.jalsalio.mvvm.notifications.group;

import android.util.Log;

import com.jalsalio.mvvm.ResultCallback;
import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.PodioApi;
import com.jalsalio.sdk.PodioSdk;
import com.jalsalio.sdk.domain.NotificationData;
import com.jalsalio.sdk.domain.ObjectType;
import com.jalsalio.sdk.domain.PushNotification;

public class NotificationGroupRepository {

	private long key;
	private ObjectType type;
	private static final String TAG = "com.jalsalio.mvvm.notifications.group.f";

	public NotificationGroupRepository(long key, ObjectType type) {
		this.key = key;
		this.type = type;
	}

	public void fetchNotificationGroup(final ResultCallback<NotificationData> callback) {

		// The argument order differs between calls: this fetch takes the type and then the id,
		// while markNotificationAsViewed takes the id and then the type.
		PodioSdk.notification.getNotificationGroup(type, key).withErrorListener(new ApiRequest.ErrorListener() {

			@Override
			public boolean onErrorOccurred(Throwable error) {
				if (error != null) {
					Log.e(TAG, "failed to get notification group:" + Log.getStackTraceString(error));
				}
				// The callback gets null even when the error object is null, so a failure always
				// reaches the caller.
				callback.onResult(null);
				return false;
			}

		}).withResultListener(new ApiRequest.ResultListener<NotificationData>() {
			@Override
			public boolean onRequestPerformed(NotificationData result) {
				callback.onResult(result);
				return true;
			}
		});
	}

	public void markNotificationAsViewed() {
		// The caller is not told about success or failure; an error only produces a log line.
		PodioApi.notification.markNotificationAsViewed(key, type).withErrorListener(
		        new ApiRequest.ErrorListener() {
					@Override
					public boolean onErrorOccurred(Throwable error) {
						if (error != null) {
							Log.e(TAG,
							        "failed to mark notification as read:"
							                + Log.getStackTraceString(error));
						}
						return false;
					}
				});
	}

	public void markPushAsOpened(PushNotification pushPayload) {
		PodioSdk.device.markPushAsOpened(pushPayload).withErrorListener(new ApiRequest.ErrorListener() {
			@Override
			public boolean onErrorOccurred(Throwable error) {
				if (error != null) {
					Log.e(TAG, "failed to mark push as opened:" + Log.getStackTraceString(error));
				}
				return false;
			}
		});
	}

	static String getTag() {
		return TAG;
	}

}
