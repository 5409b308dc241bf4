/*
 * Reads, writes and removes applications and items in the item cache store, using key objects
 * whose toString gives "app:<id>" or "item:<id>". Loads are asynchronous: the store request
 * reports through either its error listener or its result listener, and both of these call the
 * caller's ResultCallback. A read failure reaches the caller only as a null result. Store and
 * remove calls return nothing to the caller, and store failures are only logged.
 */
package com.jalsalio.mvvm.item;

import android.util.Log;

import com.jalsalio.mvvm.BaseCache;
import com.jalsalio.mvvm.ResultCallback;
import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.domain.AppInfo;
import com.jalsalio.sdk.domain.Item;

public class ItemCache extends BaseCache {

    public ItemCache() {
        super(BaseCache.CacheStore.ITEM_STORE);
    }

    @SuppressWarnings("ThrowableResultIgnored")
    public void loadApplication(final long appId, final ResultCallback<AppInfo> callback) {
        // A cache read failure is never passed on as an error. The callback gets null instead, so
        // callers must treat a null result as "not available from cache" and fall back to another
        // source.
        getStore().get(new AppCacheKey(appId), AppInfo.class).withErrorListener(new ApiRequest.ErrorListener() {
            @Override
            public boolean onErrorOccurred(Throwable error) {
                callback.onResult(null);

                Log.e(ItemCache.class.getName(), "failed to get application " + appId + " from cache:"
                        + Log.getStackTraceString(error));
                return true;
            }
        }).withResultListener(new ApiRequest.ResultListener<AppInfo>() {
            @Override
            public boolean onRequestPerformed(AppInfo result) {
                callback.onResult(result);
                return true;
            }
        });
    }

    @SuppressWarnings("ThrowableResultIgnored")
    public void loadItem(final long itemId, final ResultCallback<Item> callback) {
        getStore().get(new ItemCacheKey(itemId), Item.class).withErrorListener(new ApiRequest.ErrorListener() {
            @Override
            public boolean onErrorOccurred(Throwable error) {
                callback.onResult(null);

                Log.e(ItemCache.class.getName(), "failed to get item " + itemId + " from cache:"
                        + Log.getStackTraceString(error));
                return true;
            }
        }).withResultListener(new ApiRequest.ResultListener<Item>() {
            @Override
            public boolean onRequestPerformed(Item result) {
                callback.onResult(result);
                return true;
            }
        });
    }

    public void removeApplication(long appId) {
        // Removal takes a new key object for the same id; the store matches it by key, not by
        // instance.
        getStore().remove(new AppCacheKey(appId));
    }

    public void removeItem(long itemId) {
        getStore().remove(new ItemCacheKey(itemId));
    }

    @SuppressWarnings("ThrowableResultIgnored")
    public void storeApplication(final AppInfo appInfo) {
        // Only failures are listened for. A successful write produces no callback, so a caller
        // cannot tell from here when the stored value becomes readable.
        getStore().set(new AppCacheKey(appInfo.getAppId()), appInfo).withErrorListener(new ApiRequest.ErrorListener() {
            @Override
            public boolean onErrorOccurred(Throwable error) {
                Log.e(ItemCache.class.getName(), "failed to store application " + appInfo.getAppId() + " in cache:"
                        + Log.getStackTraceString(error));
                return true;
            }
        });
    }

    @SuppressWarnings("ThrowableResultIgnored")
    public void storeItem(final Item item) {
        // The key comes from item.getId() at call time, so the item must already have its id.
        getStore().set(new ItemCacheKey(item.getId()), item).withErrorListener(new ApiRequest.ErrorListener() {
            @Override
            public boolean onErrorOccurred(Throwable error) {
                Log.e(ItemCache.class.getName(), "failed to store item " + item.getId() + " in cache:"
                        + Log.getStackTraceString(error));
                return true;
            }
        });
    }

    /**
     * Application and item keys differ only through toString. For example, application 42 gives
     * "app:42" and item 42 gives "item:42". Neither key class defines equals or hashCode.
     */
    private static class AppCacheKey {
        private long appId;

        public AppCacheKey(long appId) {
            this.appId = appId;
        }

        @Override
        public String toString() {
            return "app:" + this.appId;
        }
    }

    public static class ItemCacheKey {
        private long itemId;

        public ItemCacheKey(long itemId) {
            this.itemId = itemId;
        }

        @Override
        public String toString() {
            return "item:" + this.itemId;
        }
    }
}
