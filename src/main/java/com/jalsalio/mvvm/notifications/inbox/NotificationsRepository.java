/*
 * Wraps the notifications API calls behind ResultCallback, turning each asynchronous response into
 * a single callback. Success passes the server result through, and any failure passes null, which
 * the view model treats as an error. buildQuery translates an inbox filter into the provider query
 * used for paging.
 */
package com.jalsalio.mvvm.notifications.inbox;

import android.util.Log;

import com.jalsalio.mvvm.ResultCallback;
import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.PodioApi;
import com.jalsalio.sdk.domain.NotificationData;
import com.jalsalio.sdk.domain.Notifications;
import com.jalsalio.sdk.provider.NotificationProvider;

public class NotificationsRepository {
    private static final String TAG = "com.jalsalio.mvvm.notifications.inbox.l";

    /**
     * Creates and returns a query for the appropriate filter.
     *
     * @param offset offset to use in query
     * @param limit  limit to use in query
     * @param filter filter to use in query
     * @return query for the filter, or null for an unknown filter
     */
    private NotificationProvider.Query buildQuery(int offset, int limit, NotificationFilter filter) {
        // All filters share offset and limit. Unread adds the unviewed-only flag, and at-me
        // restricts results to incoming alert notifications.
        switch (filter) {
            case ALL_MY_NOTIFICATIONS:
                return new NotificationProvider.Query()
                        .offset(offset)
                        .limit(limit);
            case MY_UNREAD_NOTIFICATIONS:
                return new NotificationProvider.Query()
                        .viewed(NotificationProvider.Query.Viewed.UNVIEWED_ONLY)
                        .offset(offset)
                        .limit(limit);
            case AT_ME_NOTIFICATIONS:
                return new NotificationProvider.Query()
                        .direction(NotificationProvider.Query.Direction.INCOMING)
                        .limit(limit)
                        .offset(offset)
                        .type(Notifications.Notification.Type.alert);
            // A filter outside the three cases logs and returns null, which loadNotifications
            // passes to getNotifications unchanged.
            default:
                Log.e(TAG, "Unknown filter type provided in the notifications model:" + filter.toString());
                return null;
        }
    }

    public void loadNewCount(final ResultCallback<Notifications.InboxCountResult> callback) {
        PodioApi.notification.getInboxNewCount().withResultListener(new ApiRequest.ResultListener<Notifications.InboxCountResult>() {
            @Override
            public boolean onRequestPerformed(Notifications.InboxCountResult result) {
                callback.onResult(result);
                return true;
            }
        }).withErrorListener(new ApiRequest.ErrorListener() {
            @Override
            public boolean onErrorOccurred(Throwable e) {
                // Errors deliver null so the caller can tell a failure from a real count.
                callback.onResult(null);
                return false;
            }
        });
    }

    public void loadNotifications(int offset, int limit, NotificationFilter filter, final ResultCallback<NotificationData[]> callback) {

        // Offset and limit arrive from the view model's PageCounter, and a fresh query is built on
        // every call.
        PodioApi.notification.getNotifications(buildQuery(offset, limit, filter)).withResultListener(new ApiRequest.ResultListener<NotificationData[]>() {
            @Override
            public boolean onRequestPerformed(NotificationData[] result) {
                callback.onResult(result);
                return true;
            }
        }).withErrorListener(new ApiRequest.ErrorListener() {
            @Override
            public boolean onErrorOccurred(Throwable e) {
                // The callback is called with null whether or not a throwable is given; only the
                // log line depends on e.
                callback.onResult(null);
                if (e != null) {
                    Log.e(getTag(), "failed to get data from network:" + Log.getStackTraceString(e));
                }
                return false;
            }
        });
    }

    public void markAllRead(final ResultCallback<NotificationData[]> callback) {
        com.jalsalio.sdk.PodioApi.notification.markAllNotificationsAsViewed().withResultListener(new ApiRequest.ResultListener<Void>() {
            @Override
            public boolean onRequestPerformed(Void result) {
                // Success delivers an empty array rather than null. NetworkCallback therefore
                // treats mark-all as a successful, empty page that resets paging and the cache.
                callback.onResult(new NotificationData[0]);
                return true;
            }
        }).withErrorListener(new ApiRequest.ErrorListener() {
            @Override
            public boolean onErrorOccurred(Throwable e) {
                callback.onResult(null);
                if (e != null) {
                    Log.e(getTag(), "failed to mark notifications as 'read' " + Log.getStackTraceString(e));
                }
                return false;
            }
        });
    }

    /**
     * Static package-private accessor that the anonymous listeners use to log under the class tag.
     */
    static String getTag() {
        return TAG;
    }
}
