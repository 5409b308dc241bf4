/*
 * Sends like and unlike requests for an item of a given ObjectType through PodioApi.rating and
 * reduces each outcome to a Boolean callback. The callback gets true when the request completes.
 * It gets false after an error, which is also logged with the item id. The LikeResult returned by
 * a like is not used.
 */
package com.jalsalio.mvvm.rating;

import android.util.Log;

import com.jalsalio.mvvm.ResultCallback;
import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.PodioApi;
import com.jalsalio.sdk.domain.LikeResult;
import com.jalsalio.sdk.domain.ObjectType;

public class RatingRequest {
    /**
     * The callback is called from the result listener on success or from the error listener on
     * failure. itemId is final so the error listener can put it in the log line.
     */
    public void createLike(ObjectType itemType, final long itemId, final ResultCallback<Boolean> callback) {
        PodioApi.rating.createLike(itemType, itemId).withResultListener(new ApiRequest.ResultListener<LikeResult>() {
            @Override
            public boolean onRequestPerformed(LikeResult result) {
                callback.onResult(true);
                return true;
            }
        }).withErrorListener(new ApiRequest.ErrorListener() {
            @Override
            public boolean onErrorOccurred(Throwable throwable) {
                Log.e(RatingRequest.class.getName(), "failed to like item: " + itemId);
                callback.onResult(false);
                return false;
            }
        });
    }

    public void createUnlike(ObjectType itemType, final long itemId, final ResultCallback<Boolean> callback) {
        // Same shape as createLike, except the success payload is Void.
        PodioApi.rating.createUnlike(itemType, itemId).withResultListener(new ApiRequest.ResultListener<Void>() {
            @Override
            public boolean onRequestPerformed(Void result) {
                callback.onResult(true);
                return true;
            }
        }).withErrorListener(new ApiRequest.ErrorListener() {
            @Override
            public boolean onErrorOccurred(Throwable throwable) {
                // The log line names only the item id, not its type.
                Log.e(RatingRequest.class.getName(), "failed to unlike item: " + itemId);
                callback.onResult(false);
                return false;
            }
        });
    }
}
