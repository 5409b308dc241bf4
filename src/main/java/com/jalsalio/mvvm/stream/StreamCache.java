/*
 * Keeps stream lists and single stream objects in the stream store, with a list held as one entry
 * per page, keyed by an AppItemsStore of page offset and filter. Beside the pages, the filter
 * itself maps to a CacheOffset holding the offset of the last saved page. saveListCache updates it
 * after each page write, and clearListCache reads it to know how far to remove. Reads report no
 * errors to the caller: list reads give an empty array on a miss or error, and detail reads give
 * null.
 */
package com.jalsalio.mvvm.stream;

import android.util.Log;

import com.jalsalio.mvvm.AppItemsStore;
import com.jalsalio.mvvm.BaseCache;
import com.jalsalio.mvvm.PageCounter;
import com.jalsalio.mvvm.ResultCallback;
import com.jalsalio.mvvm.stream.detail.StreamObjectFilter;
import com.jalsalio.mvvm.stream.list.StreamListFilter;
import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.Store;
import com.jalsalio.sdk.domain.CacheOffset;

import models.StreamObject;

public class StreamCache extends BaseCache {

	public StreamCache() {
		// Every get, set and remove below goes through the store chosen here by the base class.
		super(BaseCache.StoreType.STREAM_STORE);
	}

	public void clearListCache(final StreamListFilter filter, final ResultCallback<Void> callback) {
		// The stored CacheOffset is read first because it is the only record of how far the saved
		// pages reach.
		getStore().get(filter, CacheOffset.class).withResultListener(
				new ApiRequest.ResultListener<CacheOffset>() {
					@Override
					public boolean onRequestPerformed(CacheOffset offset) {
						// With no stored offset there are no page entries to remove, yet the
						// callback below still fires.
						if (offset != null) {
							int lastOffset = offset.getListCacheOffset();
							// The page size must match the 10 that StreamPresenter pages with, or
							// the offsets stepped here would not hit the saved page keys.
							PageCounter counter = new PageCounter(10);
							// The bound is inclusive, so the page at the last recorded offset is
							// removed too; for example, a stored offset of 20 with pages stepping
							// by 10 from 0 removes the entries at 0, 10 and 20.
							while (counter.getOffset() <= lastOffset) {
								// Removals are issued one after another without waiting on any
								// result; only failures are handled, by logging.
								getStore()
										.remove(
												new AppItemsStore(counter.getOffset(), filter))
										.withErrorListener(new ApiRequest.ErrorListener() {
											@Override
											public boolean onErrorOccurred(Throwable t) {
												if (t != null) {
													Log.e("CacheFetcher",
															"failed to clear stream list cache"
																	+ Log.getStackTraceString(t));
												}
												return true;
											}
										});
								counter.nextPage();
							}

							// Resets the cache page limit
							getStore().set(filter, new CacheOffset(0))
									.withErrorListener(new ApiRequest.ErrorListener() {
										@Override
										public boolean onErrorOccurred(Throwable t) {
											if (t != null) {
												Log.e("CacheFetcher",
														"failed to set cache offset size"
																+ Log.getStackTraceString(t));
											}
											return true;
										}
									});
						}
						// The callback is called right after the removal and reset requests are
						// issued, without waiting on their listeners.
						callback.onResult(null);
						return true;
					}
				}).withErrorListener(new ApiRequest.ErrorListener() {
			@Override
			public boolean onErrorOccurred(Throwable t) {
				callback.onResult(null);
				if (t != null) {
					Log.e("CacheFetcher",
							"failed to clear stream list cache" + Log.getStackTraceString(t));
				}
				return true;
			}
		});
	}

	public void getListCache(int cacheOffset, final StreamListFilter listKey,
			final ResultCallback<StreamObject[]> callback) {
		getStore().get(new AppItemsStore(cacheOffset, listKey),
				StreamObject[].class)
				.withResultListener(new ApiRequest.ResultListener<StreamObject[]>() {
					@Override
					public boolean onRequestPerformed(StreamObject[] response) {
						// A miss gives an empty array rather than null, which StreamPresenter's
						// list cache callback relies on when it reads response.length.
						if (response == null) {
							callback.onResult(new StreamObject[0]);
						} else {
							callback.onResult(response);
						}
						return true;
					}
				})
				.withErrorListener(new ApiRequest.ErrorListener() {
					@Override
					public boolean onErrorOccurred(Throwable t) {
						callback.onResult(new StreamObject[0]);
						if (t != null) {
							Log.e("CacheFetcher",
									"failed to get data from cache:" + Log.getStackTraceString(t));
						}
						return true;
					}
				});
	}

	public void getDetailCache(StreamObjectFilter detailKey, final ResultCallback<StreamObject> callback) {
		// A miss and an error both report null, so callers cannot tell them apart.
		getStore().get(detailKey, StreamObject.class).withResultListener(new ApiRequest.ResultListener<StreamObject>() {
			@Override
			public boolean onRequestPerformed(StreamObject response) {
				if (response == null) {
					callback.onResult(null);
				} else {
					callback.onResult(response);
				}
				return true;
			}
		})
				.withErrorListener(new ApiRequest.ErrorListener() {
					@Override
					public boolean onErrorOccurred(Throwable t) {
						callback.onResult(null);
						if (t != null) {
							Log.e("CacheFetcher",
									"failed to get data from cache:" + Log.getStackTraceString(t));
						}
						return true;
					}
				});
	}

	/**
	 * Saves a single page to the cache, and stores its offset for the list key.
	 */
	public void saveListCache(StreamObject[] items, int offset, StreamListFilter listKey) {
		// The offset is recorded through CacheOffsetSaver only after the page write succeeds, so a
		// failed page write leaves the recorded offset unchanged.
		getStore().set(new AppItemsStore(offset, listKey), items)
				.withResultListener(new CacheOffsetSaver(getStore(), listKey, offset))
				.withErrorListener(new ApiRequest.ErrorListener() {
					@Override
					public boolean onErrorOccurred(Throwable t) {
						if (t != null) {
							Log.e("CacheFetcher", "failed to save to cache"
									+ Log.getStackTraceString(t));
						}
						return true;
					}
				});
	}

	public void saveDetailCache(StreamObject streamObject, StreamObjectFilter detailKey) {
		getStore().set(detailKey, streamObject).withErrorListener(new ApiRequest.ErrorListener() {
			@Override
			public boolean onErrorOccurred(Throwable t) {
				if (t != null) {
					Log.e("CacheFetcher", "failed to save to cache" + Log.getStackTraceString(t));
				}
				return true;
			}
		});
	}

	/**
	 * Once a page write succeeds, records that page's offset under the list filter; each save
	 * overwrites the earlier value, so the stored offset comes from the latest successful save,
	 * not necessarily the largest one.
	 */
	public static class CacheOffsetSaver implements ApiRequest.ResultListener<Void> {
		private Store cacheStore;
		private StreamListFilter listKey;
		private int offset;

		public CacheOffsetSaver(Store cacheStore, StreamListFilter listKey, int offset) {
			this.cacheStore = cacheStore;
			this.listKey = listKey;
			this.offset = offset;
		}

		@Override
		public boolean onRequestPerformed(Void response) {
			cacheStore.set(listKey, new CacheOffset(offset)).withErrorListener(
					new ApiRequest.ErrorListener() {
						@Override
						public boolean onErrorOccurred(Throwable t) {
							if (t != null) {
								Log.e("CacheFetcher", "failed to set cache offset size"
										+ Log.getStackTraceString(t));
							}
							return true;
						}
					});
			return true;
		}

	}

}
