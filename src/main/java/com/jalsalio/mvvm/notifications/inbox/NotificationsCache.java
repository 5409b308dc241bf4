/*
 * Reads and writes pages of notification groups in a local store keyed by offset and filter, and
 * erases the store on request. Every call is asynchronous. Failures are only logged, except in
 * loadCache, where they turn into an empty result.
 */
package com.jalsalio.mvvm.notifications.inbox;

import android.util.Log;

import com.jalsalio.mvvm.AppItemsStore;
import com.jalsalio.mvvm.BaseCache;
import com.jalsalio.mvvm.ResultCallback;
import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.domain.NotificationData;

public class NotificationsCache extends BaseCache {
    public NotificationsCache() {
        super(CacheStore.NOTIFICATIONS_STORE);
    }

    public void clearCache() {
        getStore().erase().withErrorListener(new ApiRequest.ErrorListener() {
            @Override
            public boolean onErrorOccurred(Throwable e) {
                Log.e(NotificationsCache.class.getName(), "failed to erase cache: " + Log.getStackTraceString(e));
                return true;
            }
        });
    }

    public void loadCache(int id, NotificationFilter filter, final ResultCallback<NotificationData[]> callback) {

        getStore().get(new AppItemsStore(id, filter), NotificationData[].class).withResultListener(new ApiRequest.ResultListener<NotificationData[]>() {
            @Override
            public boolean onRequestPerformed(NotificationData[] result) {
                // The callback always receives a non-null array: a missing entry and a failed read
                // both become an empty array, which the caller treats as a cache miss.
                if (result == null) {
                    callback.onResult(new NotificationData[0]);
                } else {
                    callback.onResult(result);

                }
                return true;
            }

        }).withErrorListener(new ApiRequest.ErrorListener() {
            @Override
            public boolean onErrorOccurred(Throwable e) {
                callback.onResult(new NotificationData[0]);
                if (e != null) {
                    Log.e(NotificationsCache.class.getName(), "failed to get data from cache:" + Log.getStackTraceString(e));
                }
                return true;
            }
        });
    }

    public void saveCache(NotificationData[] data, int offset, NotificationFilter filter) {
        // The key pairs offset with filter, just as loadCache builds it, so a page saved at offset
        // 0 for the unread filter is found only by a load with those same two values.
        getStore().set(new AppItemsStore(offset, filter), data).withErrorListener(new ApiRequest.ErrorListener() {
            @Override
            public boolean onErrorOccurred(Throwable e) {
                Log.e(NotificationsCache.class.getName(), "failed to save to cache" + Log.getStackTraceString(e));
                return true;
            }
        });
    }
}
