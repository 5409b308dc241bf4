/*
 * getStore is how a subclass reaches its store. Under a lock on the shared map, it opens the store
 * for this cache's CacheStore if none exists yet, using the application context and the enum's
 * name and size, and starts a timer for that store. Outside the lock, it erases the store if the
 * timer has expired and then touches the timer, so each call restarts the idle period.
 */
package com.jalsalio.mvvm;

import com.jalsalio.application.PodioApplication;
import com.jalsalio.mvvm.utils.Expirable;
import com.jalsalio.mvvm.utils.TimeoutTimer;
import com.jalsalio.sdk.Store;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the local caches. Each kind of cache has its own store, opened once per process and
 * shared by every cache of that kind; a store left unused longer than its timeout is erased.
 */
public class BaseCache {

    public enum CacheStore {
        /**
         * Each constant gives its store's name and its size in kilobytes, for example 256 for
         * tasks and 1024 for items.
         */
        TASK_STORE("task_store", 256),
        APPLICATION_STORE("application_store", 512),
        APP_VIEWER_VIEWS_STORE("app_viewer_views_store", 256),
        APP_VIEWER_ITEMS_STORE("app_viewer_items_store", 1024),
        NOTIFICATIONS_STORE("notifications_store", 512),
        RELATED_ITEMS_STORE("related_items_store", 256),
        ITEM_STORE("item_store", 1024),
        STREAM_STORE("stream_store", 1024);

        private final String storeName;
        private final int sizeInKb;

        CacheStore(String storeName, int sizeInKb) {
            this.storeName = storeName;
            this.sizeInKb = sizeInKb;
        }

        public String getStoreName() {
            return storeName;
        }

        public int getSizeInKb() {
            return sizeInKb;
        }
    }

    /**
     * An alias of the stream store constant.
     */
    public interface StoreType {
        CacheStore STREAM_STORE = CacheStore.STREAM_STORE;
    }

    private static final Map<CacheStore, Store> stores = new HashMap<CacheStore, Store>();
    private static final Map<CacheStore, Expirable> timers = new HashMap<CacheStore, Expirable>();

    private final CacheStore cacheStore;

    public BaseCache(CacheStore cacheStore) {
        this.cacheStore = cacheStore;
    }

    protected Store getStore() {
        Store store;
        Expirable timer;
        synchronized (stores) {
            store = stores.get(cacheStore);
            if (store == null) {
                store = new com.jalsalio.sdk.CacheStore(PodioApplication.getAppContext(),
                        cacheStore.getStoreName(), cacheStore.getSizeInKb());
                stores.put(cacheStore, store);
            }
            timer = timers.get(cacheStore);
            if (timer == null) {
                // The timer is touched when it is created, so the first getStore call finds it
                // fresh and does not erase a store it has just opened.
                timer = new TimeoutTimer();
                timer.touch();
                timers.put(cacheStore, timer);
            }
        }
        if (timer.isExpired()) {
            store.erase();
        }
        timer.touch();
        return store;
    }
}
