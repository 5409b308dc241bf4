/*
 * Persists a view's item pages in a store and reads them back or removes them. savePage writes a
 * page under a key built from its offset and the view's ItemListKey. Once that write succeeds, it
 * records the offset under the ItemListKey itself. loadItems and clearItems first read that
 * recorded offset, then issue one asynchronous request per page offset from zero up to it, and
 * per-page listener objects coordinate the completions. Every failure is logged under one tag, and
 * only loadItems reports failures to its callback.
 */
package com.jalsalio.mvvm.appviewer;

import android.util.Log;

import com.jalsalio.mvvm.AppItemsStore;
import com.jalsalio.mvvm.BaseCache;
import com.jalsalio.mvvm.PageCounter;
import com.jalsalio.mvvm.ResultCallback;
import com.jalsalio.sdk.Store;
import com.jalsalio.sdk.domain.CacheOffset;
import com.jalsalio.sdk.domain.Item2;
import com.jalsalio.sdk.request.ErrorListener;
import com.jalsalio.sdk.request.ResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Caches item pages per view: each page is stored under its own offset key, and a separate
 * CacheOffset entry under the view's ItemListKey records the highest page offset saved, so load and
 * clear know how many pages to walk.
 */
public class AppViewerItemsCache extends BaseCache {
    /**
     * Every read and write goes to the store selected by APP_VIEWER_ITEMS_STORE.
     */
    public AppViewerItemsCache() {
        super(BaseCache.CacheStore.APP_VIEWER_ITEMS_STORE);
    }

    /**
     * Attached as the success listener of a page write, so an offset is recorded only for a page
     * that was stored.
     */
    private static class SetOffsetListener implements ResultListener<Void> {
        private Store store;
        private ItemListKey key;
        private int offset;

        public SetOffsetListener(Store store,
                                 ItemListKey key,
                                 int offset) {
            this.store = store;
            this.key = key;
            this.offset = offset;
        }

        @Override
        public boolean onRequestPerformed(Void result) {
            // Overwrites whatever offset was recorded with this page's offset, so the recorded end
            // is the most recently saved page. A failure here is only logged, and the page stays
            // stored under its own key.
            store.set(key, new CacheOffset(offset))
                 .withErrorListener(new ErrorListener() {

                    @Override
                    public boolean onErrorOccurred(Throwable throwable) {
                        if (throwable != null) {
                            Log.e("CacheFetcher",
                                  "failed to set items cache offset size" +
                                      Log.getStackTraceString(throwable));
                        }
                        return true;
                    }
                });
            return true;
        }
    }

    /**
     * Saves the page with the specified index, after that it sets the item
     * list cache offset to that index.
     *
     * @param viewId The id for the view within which the page is saved.
     * @param offset The index of the page, which also becomes the cache offset.
     * @param page   The page to save with the specified index.
     */
    public void savePage(long viewId, int offset, Item2.ItemPage page) {
        final ItemListKey key = new ItemListKey(viewId);
        // The same offset serves as the page's key and, after a successful write, as the recorded
        // end offset that loadItems and clearItems walk up to.
        getStore().set(new AppItemsStore(offset, key), page)
                  .withResultListener(new SetOffsetListener(getStore(), key,
                      offset))
                  .withErrorListener(new ErrorListener() {
                      @Override
                      public boolean onErrorOccurred(Throwable throwable) {
                          if (throwable != null) {
                              Log.e("CacheFetcher",
                                  "failed to save item page to cache" +
                                      Log.getStackTraceString(throwable));
                          }
                          return true;
                      }
                  });
    }

    /**
     * One instance per requested page, all sharing one list that holds one slot per page. Each page
     * is placed in its own slot, and the callback fires once every page has been read.
     */
    private static class LoadItemsListener implements ResultListener<Item2.ItemPage> {

        private List<Item2.ItemPage> items;
        /**
         * The slot in the shared list that this listener fills.
         */
        private int pageIndex;
        private AtomicInteger pending;
        private ResultCallback<List<Item2.ItemPage>> callback;

        public LoadItemsListener(List<Item2.ItemPage> items,
                                 int pageIndex,
                                 AtomicInteger pending,
                                 ResultCallback<List<Item2.ItemPage>>
                                         callback) {
            this.items = items;
            this.pageIndex = pageIndex;
            this.pending = pending;
            this.callback = callback;
        }

        @Override
        public boolean onRequestPerformed(Item2.ItemPage result) {
            // The shared list is mutated from every page's listener, so access is synchronized.
            synchronized (items) {
                // Each listener writes only its own slot, and the shared counter reaches zero on
                // the last successful read, so the callback receives the full list once. The
                // callback runs while the list's lock is held.
                items.set(pageIndex, result);
                if (pending.decrementAndGet() == 0) {
                    callback.onResult(items);
                }
            }
            return true;
        }
    }

    /**
     * Fires the callback when the removal of the page at or beyond lastIndex succeeds. Removals of
     * earlier pages are not counted, and a null callback is allowed.
     */
    private static class ClearPagesListener implements ResultListener<Void> {

        private int pageIndex;
        private int lastIndex;
        private ResultCallback<Void> callback;

        public ClearPagesListener(int pageIndex,
                                  int lastIndex,
                                  ResultCallback<Void> callback) {
            this.pageIndex = pageIndex;
            this.lastIndex = lastIndex;
            this.callback = callback;
        }

        @Override
        public boolean onRequestPerformed(Void result) {
            // With a recorded offset of 40, only the listener for page 40 passes this check, so
            // one clear fires the callback at most once.
            if (pageIndex >= lastIndex && callback != null) {
                callback.onResult(null);
            }
            return true;
        }
    }

    public void clearItems(long viewId, final ResultCallback<Void> callback) {
        final ItemListKey key = new ItemListKey(viewId);
        // Reads the recorded end offset first. A missing record means nothing is cached, so the
        // callback gets null right away.
        getStore().get(key, CacheOffset.class)
                  .withResultListener(new ResultListener<CacheOffset>() {
                      @Override
                      public boolean onRequestPerformed(CacheOffset result) {
                          if (result != null) {
                              int lastIndex = result.getListCacheOffset();
                              PageCounter counter = new PageCounter();
                              // Inclusive bound: an offset of 40 removes the pages at 0, 20 and 40.
                              while (counter.current() <= lastIndex) {
                                  // Captured before nextPage so the listener receives this page's
                                  // offset for its last-page check.
                                  int current = counter.current();
                                  getStore().remove(
                                          new AppItemsStore(counter.current(), key))
                                          .withErrorListener(new ErrorListener() {
                                              @Override
                                              public boolean onErrorOccurred(
                                                      Throwable error) {
                                                  if (error != null) {
                                                      Log.e("CacheFetcher",
                                                              "failed to clear items list cache" +
                                                                      Log.getStackTraceString(
                                                                              error));
                                                  }
                                                  return true;
                                              }
                                          })
                                          .withResultListener(new ClearPagesListener(current,
                                                  lastIndex,
                                                  callback));
                                  counter.nextPage();
                              }

                              // The offset is reset to 0 right after the removals are issued,
                              // without waiting for them to finish.
                              getStore().set(key, new CacheOffset(0))
                                      .withErrorListener(new ErrorListener() {
                                          @Override
                                          public boolean onErrorOccurred(
                                                  Throwable error) {
                                              if (error != null) {
                                                  Log.e("CacheFetcher",
                                                          "failed to set items cache offset size" +
                                                                  Log.getStackTraceString(
                                                                          error));
                                              }
                                              return true;
                                          }
                                      });

                          } else {
                              callback.onResult(null);
                          }
                          return true;
                      }
                  })
                  .withErrorListener(new ErrorListener() {
                      @Override
                      public boolean onErrorOccurred(Throwable error) {
                          // A failed offset lookup is only logged, and the callback is not invoked
                          // on this path.
                          if (error != null) {
                              Log.e("CacheFetcher",
                                      "failed to clear items list cache" +
                                              Log.getStackTraceString(error));
                          }
                          return true;
                      }
                  });
    }

    /**
     * Load items for a specific view id.
     *
     * @param viewId   The id of the view for which to get items.
     * @param callback The callback to be called when items has been loaded.
     */
    public void loadItems(long viewId,
                          final ResultCallback<List<Item2.ItemPage>> callback) {
        // Requests every page from zero through the stored offset, for example the pages at 0, 20
        // and 40 for offset 40, and hands the collected list to the callback. A missing offset or a failed
        // lookup yields null.
        final ItemListKey key = new ItemListKey(viewId);
        getStore().get(key, CacheOffset.class)
                .withResultListener(new ResultListener<CacheOffset>() {
                    @Override
                    public boolean onRequestPerformed(CacheOffset result) {
                        // getListCacheOffset is the offset of the last page to read, inclusive.
                        if (result != null) {
                            final List<Item2.ItemPage> items = new ArrayList<>();
                            int lastIndex = result.getListCacheOffset();
                            PageCounter counter = new PageCounter();
                            // Fills the list with one null per page offset, counted with a
                            // separate PageCounter, so each listener can set its slot by index. An
                            // offset of 40 gives three slots.
                            for (PageCounter slots = new PageCounter();
                                 slots.current() <= lastIndex; slots.nextPage()) {
                                items.add(null);
                            }
                            // pending starts at the page count, and only successful reads
                            // decrement it.
                            final AtomicInteger pending = new AtomicInteger(items.size());

                            while (counter.current() <= lastIndex) {
                                int current = counter.current();
                                // counter.current() builds this page's key, while
                                // counter.getPosition() is passed as its slot in the pre-sized
                                // list.
                                getStore().get(new AppItemsStore(current, key),
                                        Item2.ItemPage.class)
                                        .withResultListener(new LoadItemsListener(items,
                                                counter.getPosition(),
                                                pending,
                                                callback))
                                        .withErrorListener(new ErrorListener() {
                                            @Override
                                            public boolean onErrorOccurred(
                                                    Throwable error) {
                                                // A failed page read does not decrement pending, so
                                                // the full list is never delivered for this load.
                                                // Instead, the callback gets null once for each
                                                // failed page, possibly after other pages have
                                                // already been read.
                                                callback.onResult(null);
                                                if (error != null) {
                                                    Log.e("CacheFetcher",
                                                            "failed to get cached item pages" +
                                                                    Log.getStackTraceString(
                                                                            error));
                                                }

                                                return true;
                                            }
                                        });
                                counter.nextPage();
                            }
                        } else {
                            callback.onResult(null);
                        }

                        return true;
                    }
                })
                .withErrorListener(new ErrorListener() {
                    @Override
                    public boolean onErrorOccurred(Throwable error) {
                        callback.onResult(null);
                        if (error != null) {
                            Log.e("CacheFetcher",
                                    "failed to get cached item pages" +
                                            Log.getStackTraceString(error));
                        }

                        return true;
                    }
                });
    }
}
