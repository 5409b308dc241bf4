/*
 * Reads and writes the related items of one item in a local cache store, keyed by the item id.
 * loadRelatedItems answers through the callback with an empty list when the entry is missing, null
 * or the read fails, so callers never receive null. saveRelatedItems writes in the background and
 * only logs a failure.
 */
package com.jalsalio.mvvm.item.field.related_items;

import android.util.Log;

import com.jalsalio.mvvm.BaseCache;
import com.jalsalio.mvvm.ResultCallback;
import com.jalsalio.mvvm.item.ItemCache;
import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.domain.RelatedItemsData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class RelatedItemsCache extends BaseCache {
    private ItemCache.ItemCacheKey itemKey;

    public RelatedItemsCache(long itemId){
        super(CacheStore.RELATED_ITEMS_STORE);
        // The key is built once, so every read and write by this instance targets the same entry.
        itemKey = new ItemCache.ItemCacheKey(itemId);
    }

    public void loadRelatedItems(final ResultCallback<Collection<RelatedItemsData>> callback){
        getStore().get(itemKey, RelatedItemsData[].class).withResultListener(new ApiRequest.ResultListener<RelatedItemsData[]>() {
            @Override
            public boolean onRequestPerformed(RelatedItemsData[] datas) {
                if(datas == null) {
                    // A missing entry arrives as null and is turned into an empty list.
                    callback.onResult(new ArrayList<RelatedItemsData>(0));
                } else {
                    // Arrays.asList gives a fixed-size list backed by the cached array.
                    callback.onResult(Arrays.asList(datas));
                }

                return true;
            }
        }).withErrorListener(new ApiRequest.ErrorListener() {
            @Override
            public boolean onErrorOccurred(Throwable throwable) {
                // On error the callback receives an empty list, like a missing cache entry.
                Log.e(RelatedItemsCache.class.getName(),"failed to GET related items in cache: " + itemKey.toString()
                        + " with cause: " + Log.getStackTraceString(throwable));
                callback.onResult(new ArrayList<RelatedItemsData>(0));
                return true;
            }
        });
    }

    public void saveRelatedItems(Collection<RelatedItemsData> items){
        // No callback is taken, so the caller is never told whether or when the write completed.
        getStore().set(itemKey,items).withResultListener(new ApiRequest.ResultListener<Void>() {
            @Override
            public boolean onRequestPerformed(Void aVoid) {

                return true;
            }
        }).withErrorListener(new ApiRequest.ErrorListener() {
            @Override
            public boolean onErrorOccurred(Throwable throwable) {
                Log.e(RelatedItemsCache.class.getName(),"failed to SET related items in cache: " + itemKey.toString()
                        + " with cause: " + Log.getStackTraceString(throwable));
                return true;
            }
        });
    }
}
