/*
 * Builds one filtered item request for an app, optionally scoped to a view and sorted by a
 * group-by field, and forwards its outcome to the given callbacks.
 */
package com.jalsalio.mvvm.appviewer;

import com.jalsalio.mvvm.ErrorCallback;
import com.jalsalio.mvvm.ResultCallback;
import com.jalsalio.sdk.ApiRequest.ErrorListener;
import com.jalsalio.sdk.ApiRequest.ResultListener;
import com.jalsalio.sdk.PodioApi;
import com.jalsalio.sdk.domain.Item2.ItemPage;
import com.jalsalio.sdk.provider.ItemProvider;

public class ItemsRequester {

	public void fetchItems(long appId, long viewId, long groupById,
			int start, int end, final ResultCallback<ItemPage> callback, final ErrorCallback errorCallback) {
		ItemProvider.Builder builder = PodioApi.item.filter().onSpan(start,
				end);
		// -1 means no grouping; otherwise items are sorted on that field id, with items that lack
		// a value placed last.
		if (groupById != -1) {
			builder.onSortOrder(String.valueOf(groupById), false);
			builder.onSortNullLast(true);
		}
		builder.onDoRemember(false);
		// -1 requests the app's items without a view.
		if (viewId != -1) {
			builder.get(appId, viewId)
			.withResultListener(createResultListener(callback))
			.withErrorListener(createErrorListener(errorCallback));
		} else {
			builder.get(appId)
			.withResultListener(createResultListener(callback))
			.withErrorListener(createErrorListener(errorCallback));
		}
	}

	private ResultListener<ItemPage> createResultListener(final ResultCallback<ItemPage> callback) {
		return new ResultListener<ItemPage>() {

			@Override
			public boolean onRequestPerformed(ItemPage result) {
				callback.onResult(result);
				return false;
			}
		};
	}
	
	private ErrorListener createErrorListener(final ErrorCallback callback) {
		return new ErrorListener() {
			
			@Override
			public boolean onErrorOccurred(Throwable error) {
				// The callback is given null in place of the throwable.
				callback.onError(null);
				return false;
			}
		};
	}
	

}
