/*
 * Wraps the PodioApi stream calls in ResultCallback form. fetchStream picks the global or the
 * space stream by the filter's type, and fetchStreamObject loads one object by the detail filter's
 * type and id. Each request passes its data to the callback on success and passes null on error,
 * logging the stack trace when a throwable is given, so callers must treat null as a failed fetch.
 */
package com.jalsalio.mvvm.stream;

import android.util.Log;

import com.jalsalio.mvvm.ResultCallback;
import com.jalsalio.mvvm.stream.detail.StreamObjectFilter;
import com.jalsalio.mvvm.stream.list.StreamListFilter;
import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.PodioApi;

import models.StreamObject;

public class NetworkFetcher {

	private void fetchGlobalStream(final int offset, final int limit,
			final ResultCallback<StreamObject[]> callback) {
		// The SDK call takes limit before offset, the reverse of this method's parameter order.
		PodioApi.stream.getGlobalStream(limit, offset).withResultListener(new ApiRequest.ResultListener<StreamObject[]>() {
			@Override
			public boolean onRequestPerformed(StreamObject[] response) {
				callback.onResult(response);
				return false;
			}
		}).withErrorListener(new ApiRequest.ErrorListener() {
			@Override
			public boolean onErrorOccurred(Throwable t) {
				// Null is delivered before anything is logged, so the caller learns of the failure
				// even when t is null and nothing is written to the log.
				callback.onResult(null);
				if (t != null) {
					Log.e("CacheFetcher",
							"failed to get data from network:" + Log.getStackTraceString(t));
				}
				return false;
			}
		});
	}

	private void fetchSpaceStream(final StreamListFilter listKey, final int offset,
			final int limit, final ResultCallback<StreamObject[]> callback) {
		// Only the filter's id is sent for a space stream; its type served only to choose this
		// path.
		PodioApi.stream.getSpaceStream(listKey.getId(), limit, offset)
				.withResultListener(new ApiRequest.ResultListener<StreamObject[]>() {
					@Override
					public boolean onRequestPerformed(StreamObject[] response) {
						callback.onResult(response);
						return false;
					}
				}).withErrorListener(new ApiRequest.ErrorListener() {
					@Override
					public boolean onErrorOccurred(Throwable t) {
						callback.onResult(null);
						if (t != null) {
							Log.e("CacheFetcher",
									"failed to get data from network:" + Log.getStackTraceString(t));
						}
						return false;
					}
				});
	}

	public void fetchStream(StreamListFilter listKey, final int offset, final int limit,
			final ResultCallback<StreamObject[]> callback) {
		// listKey must be non-null because getType is called unguarded; every type other than
		// STREAM_GLOBAL goes to the space stream, so such a filter needs a usable id.
		if (listKey.getType() == StreamListFilter.FilterType.STREAM_GLOBAL) {
			fetchGlobalStream(offset, limit, callback);
		} else {
			fetchSpaceStream(listKey, offset, limit, callback);
		}
	}

	public void fetchStreamObject(StreamObjectFilter detailKey, final ResultCallback<StreamObject> callback) {
		PodioApi.stream.getStreamObject(detailKey.getType(), detailKey.getId())
				.withResultListener(new ApiRequest.ResultListener<StreamObject>() {
					@Override
					public boolean onRequestPerformed(StreamObject response) {
						callback.onResult(response);
						return false;
					}
				}).withErrorListener(new ApiRequest.ErrorListener() {
					@Override
					public boolean onErrorOccurred(Throwable t) {
						callback.onResult(null);
						if (t != null) {
							Log.e("CacheFetcher",
									"failed to get data from network:" + Log.getStackTraceString(t));
						}
						return false;
					}
				});
	}

}
