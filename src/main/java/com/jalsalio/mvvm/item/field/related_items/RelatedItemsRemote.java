/*
 * Fetches the related items of one item from the network through the SDK's item reference request
 * and hands them to the callback as a collection. A null response and a failed request both reach
 * the callback as an empty list, so it never receives null. Failures are logged at debug level.
 */
package com.jalsalio.mvvm.item.field.related_items;

import android.util.Log;

import com.jalsalio.mvvm.ResultCallback;
import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.PodioSdk;
import com.jalsalio.sdk.domain.RelatedItemsData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class RelatedItemsRemote {
    private long itemId;

    public RelatedItemsRemote(long itemId){
        this.itemId = itemId;
    }

    public void fetchRelatedItems(final ResultCallback<Collection<RelatedItemsData>> callback){
        PodioSdk.item.getItemReference(itemId).withResultListener(new ApiRequest.ResultListener<RelatedItemsData[]>() {
            @Override
            public boolean onRequestPerformed(RelatedItemsData[] relatedItemsDatas) {
                if(relatedItemsDatas == null){
                    callback.onResult(new ArrayList<RelatedItemsData>(0));
                    return true;
                }

                callback.onResult(Arrays.asList(relatedItemsDatas));
                return true;
            }
        }).withErrorListener(new ApiRequest.ErrorListener() {
            @Override
            public boolean onErrorOccurred(Throwable throwable) {
                Log.d(RelatedItemsRemote.class.getName(), "failed to fetch related items for item id: " + itemId
                        + " from network with cause: " + Log.getStackTraceString(throwable));
                // The failure is not reported separately, so the caller cannot tell a failed fetch
                // from an item with no related items.
                callback.onResult(new ArrayList<RelatedItemsData>(0));
                return false;
            }
        });
    }
}
