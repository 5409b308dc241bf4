/*
 * Issues the network calls for the item screen and adapts each asynchronous SDK request to the
 * app's ResultCallback and ErrorCallback. The calls load, create, update and delete an item, load
 * an application, and remove grants. Item loads, creates and updates all request the same extra
 * fields from itemExtras. Errors take one of two paths. The load methods ask handleApiError, which
 * sends 403 and 410 to the error callback and otherwise leaves the result callback to receive
 * null. Create and update use ErrorHandler, which calls the error callback for every error.
 * removeGrants chains one request per grant and starts the next only after the previous one
 * succeeded.
 */
package com.jalsalio.mvvm.item;

import android.util.Log;

import com.jalsalio.gson.dto.UserSelection;
import com.jalsalio.mvvm.ErrorCallback;
import com.jalsalio.mvvm.ResultCallback;
import com.jalsalio.sdk.ApiException;
import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.PodioApi;
import com.jalsalio.sdk.PodioException;
import com.jalsalio.sdk.PodioSdk;
import com.jalsalio.sdk.domain.AppInfo;
import com.jalsalio.sdk.domain.Item;
import com.jalsalio.sdk.domain.Item2;
import com.jalsalio.sdk.domain.ObjectType;
import com.jalsalio.sdk.provider.ItemProvider;

import java.util.List;

public class ItemService {
    /**
     * Delegates to the given instance's handleApiError. A true result means the error has already
     * gone to errorCallback, so the caller must not report it again.
     */
    static boolean handleError(ItemService urlService, Throwable error, ErrorCallback errorCallback) {
        return urlService.handleApiError(error, errorCallback);
    }

    public void createItem(long appId, Item2 item, boolean hook, ResultCallback<Item> result,
                           ErrorCallback errorCallback) {
        // hook is passed to the SDK unchanged. Failures go to ErrorHandler, and the created item
        // goes to ItemResultListener.
        PodioSdk.item.create(appId, item, itemExtras, hook).withErrorListener(new ErrorHandler(errorCallback))
                .withResultListener(new ItemResultListener(result));
    }

    public void deleteItem(final ResultCallback<Boolean> callback, final long itemId) {
        // The outcome reaches the caller only as a boolean: false after logging on any error, true
        // on success. The error object itself is never passed on.
        PodioApi.item.delete(itemId).withErrorListener(new ApiRequest.ErrorListener() {
            @Override
            public boolean onErrorOccurred(Throwable error) {
                Log.e(ItemPresenter.class.getName(), "failed to delete item with id: " + itemId +
                        " with cause: " + Log.getStackTraceString(error));

                callback.onResult(false);
                return false;
            }
        }).withResultListener(new ApiRequest.ResultListener<Void>() {
            @Override
            public boolean onRequestPerformed(Void result) {
                callback.onResult(true);
                return true;
            }
        });
    }

    @SuppressWarnings("ThrowableResultIgnored")
    public void loadApplication(final long appId, final ResultCallback<AppInfo> callback,
                                final ErrorCallback errorCallback) {
        PodioApi.application.get(appId).withErrorListener(new ApiRequest.ErrorListener() {
            @Override
            public boolean onErrorOccurred(Throwable error) {
                // If handleApiError has already sent a 403 or 410 to errorCallback, the result
                // callback is not called at all; for any other error it receives null. For
                // example, a 404 gives callback.onResult(null), while a 403 gives only
                // errorCallback.onError.
                if (!ItemService.handleError(ItemService.this, error, errorCallback)) {
                    Log.d(ItemService.class.getName(), "failed to fetch application: " + appId + " from network");
                    callback.onResult(null);
                }

                return false;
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
    public void loadItem(final long itemId, final ResultCallback<Item> callback, final ErrorCallback errorCallback) {
        PodioSdk.item.get(itemId, itemExtras).withErrorListener(new ApiRequest.ErrorListener() {
            @Override
            public boolean onErrorOccurred(Throwable error) {
                // Same split as loadApplication. A null item in the callback means a network
                // failure that was not 403 or 410.
                if (!ItemService.handleError(ItemService.this, error, errorCallback)) {
                    Log.d(ItemService.class.getName(), "failed to fetch item: "
                            + itemId + " from network");
                    callback.onResult(null);
                }
                return false;
            }
        }).withResultListener(new ApiRequest.ResultListener<Item>() {
            @Override
            public boolean onRequestPerformed(Item result) {
                callback.onResult(result);
                return true;
            }
        });
    }

    /**
     * Removes grants one at a time by calling itself from the result listener, so the requests run
     * strictly in sequence. It consumes the caller's list: each step removes element 0, so after
     * full success the list is empty. A null or empty list reports true at once. On the first
     * failure it reports false and stops; the remaining grants stay in the list, and grants
     * removed before the failure stay removed.
     */
    public void removeGrants(final ResultCallback<Boolean> callback, final ObjectType objectType,
                             final long itemId, final List<UserSelection> grants) {
        if (grants != null && !grants.isEmpty()) {
            // The head is taken off before the request, so the recursive call sees the shorter
            // list. Three grants lead to three requests, then to the else branch's true.
            final UserSelection grant = grants.remove(0);
            PodioApi.grant.removeGrant(objectType, itemId, grant.getUser().getId())
                    .withErrorListener(new ApiRequest.ErrorListener() {
                        @Override
                        public boolean onErrorOccurred(Throwable error) {
                            // By this point grants no longer holds the grant whose removal failed,
                            // so the logged list shows only the grants still waiting.
                            Log.e(ItemPresenter.class.getName(), "failed to delete grant from object with itemId: "
                                    + itemId + " on grant: " + grants.toString() + " with cause: "
                                    + Log.getStackTraceString(error));

                            callback.onResult(false);

                            return false;
                        }
                    }).withResultListener(new ApiRequest.ResultListener<Void>() {
                @Override
                public boolean onRequestPerformed(Void result) {
                    removeGrants(callback, objectType, itemId, grants);

                    return true;
                }
            });
        } else {
            callback.onResult(true);
        }
    }

    public void updateItem(long appId, Item2 item, boolean hook, ResultCallback<Item> result,
                           ErrorCallback errorCallback) {

        // Same listener wiring as createItem. The updated item comes back through
        // ItemResultListener.
        PodioSdk.item.update(appId, item, itemExtras, hook).withErrorListener(new ErrorHandler(errorCallback))
                .withResultListener(new ItemResultListener(result));
    }

    /**
     * Only an ApiException with status 403 or 410 counts as handled. Other API errors are only
     * logged. Errors that are not ApiException instances return false at once, leaving the caller
     * to report them.
     */
    private boolean handleApiError(Throwable error, ErrorCallback errorCallback) {
        if (error instanceof ApiException) {
            ApiException exception = (ApiException) error;

            // forbidden and gone are reported to the error callback directly
            if (exception.getStatusCode() == 403 || exception.getStatusCode() == 410) {
                errorCallback.onError(exception);

                return true;
            }

            Log.d(ItemService.class.getName(), "we got an Podio API error type that we may would have liked" +
                    " to handle locally in the model before the global error handler");
        }

        return false;
    }

    /**
     * The list of extra data passed with every item get, create and update request in this class.
     */
    public static ItemProvider.Query.Field[] itemExtras = new ItemProvider.Query.Field[]{
            ItemProvider.Query.Field.GRANT, ItemProvider.Query.Field.GRANT_COUNT, ItemProvider.Query.Field.COMMENT,
            ItemProvider.Query.Field.RATINGS, ItemProvider.Query.Field.REVISIONS, ItemProvider.Query.Field.REFS,
            ItemProvider.Query.Field.FILES, ItemProvider.Query.Field.SUBSCRIBED, ItemProvider.Query.Field.USER_RATING,
            ItemProvider.Query.Field.TAGS, ItemProvider.Query.Field.INVITE, ItemProvider.Query.Field.LIKE_COUNT,
            ItemProvider.Query.Field.IS_LIKED, ItemProvider.Query.Field.PINNED, ItemProvider.Query.Field.APP_SPACE,
            ItemProvider.Query.Field.EMAIL_ITEM_COMMENT_APP, ItemProvider.Query.Field.EMAIL_ITEM_COMMENT_USER,
            ItemProvider.Query.Field.LINKED_ACCOUNT_DATA, ItemProvider.Query.Field.VOTES};

    /**
     * Error listener for create and update. An ApiException that reports doPropagate goes to the
     * sink as itself. Any other error, including errors that are not API errors, calls onError
     * with null, so the sink must accept null. Either way onError is called exactly once per
     * error.
     */
    private class ErrorHandler implements ApiRequest.ErrorListener {
        private final ErrorCallback errorEventSink;

        public ErrorHandler(ErrorCallback errorCallback) {
            this.errorEventSink = errorCallback;
        }

        @Override
        public boolean onErrorOccurred(Throwable error) {
            if (error instanceof ApiException && ((ApiException) error).doPropagate()) {
                errorEventSink.onError((PodioException) error);
                return true;
            }

            errorEventSink.onError(null);
            return false;
        }
    }

    /**
     * Hands the created or updated item straight to the caller's callback.
     */
    private class ItemResultListener implements ApiRequest.ResultListener<Item> {
        private final ResultCallback<Item> itemResultSink;

        public ItemResultListener(ResultCallback<Item> result) {
            this.itemResultSink = result;
        }

        @Override
        public boolean onRequestPerformed(Item result) {
            itemResultSink.onResult(result);
            return true;
        }
    }
}
