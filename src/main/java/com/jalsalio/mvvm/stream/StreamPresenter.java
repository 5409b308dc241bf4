/*
 * Loads either a paged stream list or one stream object, depending on the constructor used, and
 * publishes each outcome as a StreamResult through LoaderBase. Paging reads the cached page at the
 * current offset first and publishes it if non-empty, then fetches the same page from the network;
 * network pages are saved to the cache and advance the pager. A refresh goes straight to the
 * network and clears the cached list before handling its page. A detail load publishes the cached
 * object if any, then the network result, which is cached when non-null.
 */
package com.jalsalio.mvvm.stream;

import com.jalsalio.mvvm.LoaderBase;
import com.jalsalio.mvvm.PageCounter;
import com.jalsalio.mvvm.ResultCallback;
import com.jalsalio.mvvm.stream.detail.StreamObjectFilter;
import com.jalsalio.mvvm.stream.list.StreamListFilter;

import models.StreamObject;

/**
 * Presenter for Stream data. It combines loading from cache and from network,
 * and is responsible for updating the cache when new data is retrieved.
 */
public class StreamPresenter extends LoaderBase<StreamPresenter.StreamResult> implements StreamLoader {

	private StreamObjectFilter detailKey;
	private NetworkFetcher networkFetcher;

	public static final String INBOX_KEY = "STREAM_INBOX";

	private enum LoadType {
		GET_NEXT_PAGE, RESET_REFRESH
	};

	private PageCounter pager;
	private StreamListFilter listKey;
	private StreamCache cacheStore;

	/**
	 * detailKey stays null here, so only refresh and getNextPage apply to this instance.
	 */
	public StreamPresenter(StreamListFilter listKey) {
		super();
		this.listKey = listKey;
		this.networkFetcher = new NetworkFetcher();
		this.cacheStore = new StreamCache();
		pager = new PageCounter(10);
	}

	/**
	 * listKey and pager stay null here, so only loadDetail applies; refresh and getNextPage both
	 * read the pager.
	 */
	public StreamPresenter(StreamObjectFilter detailKey) {
		super();
		this.detailKey = detailKey;
		this.networkFetcher = new NetworkFetcher();
		this.cacheStore = new StreamCache();
	}

	@Override
	public void refresh() {
		// Always asks for offset 0 and one page, marked as a reset so the cached list is cleared
		// once data arrives.
		this.networkFetcher.fetchStream(listKey, 0, pager.getPageSize(),
				new NetworkListCallback(LoadType.RESET_REFRESH, false));
	}

	@Override
	public void getNextPage() {
		this.cacheStore.getListCache(pager.getOffset(), listKey, new CacheListCallback());
	}

	@Override
	public void loadDetail() {
		this.cacheStore.getDetailCache(detailKey, new CacheDetailCallback());
	}

	private class NetworkListCallback implements ResultCallback<StreamObject[]> {

		private LoadType loadType;
		/**
		 * Set when the cache already published this page; if the network then fails, the pager
		 * still moves past the page the user has seen.
		 */
		private boolean cacheServed;

		public NetworkListCallback(LoadType loadType, boolean cacheServed) {
			this.loadType = loadType;
			this.cacheServed = cacheServed;
		}

		private void handleResult(StreamObject[] response, StreamResult.Source source) {
			if (response == null) {
				publish(new ListResult(new StreamObject[0], source));
			} else {
				// Only paged loads are saved, at the pager offset before it advances; a reset
				// result is published but not saved.
				if ((response.length > 0) && (loadType == LoadType.GET_NEXT_PAGE)) {
					cacheStore.saveListCache(response, pager.getOffset(), listKey);
				}
				// An empty page leaves the offset unchanged, so the next getNextPage asks for the
				// same offset again.
				if (response.length > 0) {
					pager.nextPage();
				}
				publish(new ListResult(response, source));
			}
		}

		@Override
		public void onResult(StreamObject[] response) {
			StreamResult.Source source = StreamResult.Source.NETWORK;
			if (loadType == LoadType.RESET_REFRESH) {
				source = StreamResult.Source.NETWORK_RESET_REFRESH;
			}

			if (response == null) {
				// With a cache hit, a failed fetch still advances the pager; with page size 10 at
				// offset 10, the next request then uses offset 20 instead of repeating 10.
				if (cacheServed) {
					pager.nextPage();
					cacheServed = false;
				}

				// A null item array marks the failure for listeners, unlike the empty array
				// handleResult sends for a null response.
				publish(new ListResult(null, source));
			} else if (loadType == LoadType.RESET_REFRESH || pager.getOffset() == 0) {
				// A reset or the first page clears the cached list before the result is handled
				pager = new PageCounter(10);
				// The pager is reset before the clear, so handleResult then advances from offset
				// 0, and saves from there for a paged load.
				cacheStore.clearListCache(listKey, new ClearedCallback(response, source));
			} else {
				handleResult(response, source);
			}
		}

		public class ClearedCallback implements ResultCallback<Void> {

			private StreamResult.Source source;
			private StreamObject[] results;

			public ClearedCallback(StreamObject[] results, StreamResult.Source source) {
				super();
				this.results = results;
				this.source = source;
			}

			@Override
			public void onResult(Void response) {
				handleResult(results, source);
			}
		}
	}

	private class CacheListCallback implements ResultCallback<StreamObject[]> {

		@Override
		public void onResult(StreamObject[] response) {
			boolean cacheServed = false;
			// getListCache never reports null, so reading length is sound; an empty array means a
			// cache miss.
			if (response.length > 0) {
				publish(new ListResult(response, StreamResult.Source.CACHE));
				cacheServed = true;
			}
			// The network fetch runs whether or not the cache hit, at the same offset, so a cached
			// page is followed by its network copy.
			networkFetcher.fetchStream(listKey, pager.getOffset(), pager.getPageSize(), new NetworkListCallback(
					LoadType.GET_NEXT_PAGE, cacheServed));
		}
	}

	private class CacheDetailCallback implements ResultCallback<StreamObject> {

		@Override
		public void onResult(StreamObject response) {
			if (response != null) {
				publish(new ObjectResult(response, StreamResult.Source.CACHE));
			}
			networkFetcher.fetchStreamObject(detailKey, new NetworkDetailCallback());
		}
	}

	private class NetworkDetailCallback implements ResultCallback<StreamObject> {

		@Override
		public void onResult(StreamObject response) {
			// The network result is published even when null, so listeners see the failure after
			// any cached object.
			publish(new ObjectResult(response, StreamResult.Source.NETWORK));
			if (response != null) {
				cacheStore.saveDetailCache(response, detailKey);
			}
		}
	}

	/**
	 * Base for published results; Kind matches the subclass, with ListResult setting STREAM_LIST
	 * and ObjectResult setting STREAM_OBJECT.
	 */
	public static abstract class StreamResult {

		public static enum Source {
			CACHE, NETWORK, NETWORK_RESET_REFRESH
		}

		public enum Kind {
			STREAM_LIST, STREAM_OBJECT
		}

		private Kind kind;
		private Source source;

		public StreamResult(Kind kind, Source source) {
			this.kind = kind;
			this.source = source;
		}

		public Source getSource() {
			return source;
		}

		public Kind getKind() {
			return kind;
		}
	}

	public static class ListResult extends StreamResult {

		/**
		 * Null when a network list fetch failed.
		 */
		private StreamObject[] items;

		public ListResult(StreamObject[] items, Source source) {
			super(Kind.STREAM_LIST, source);
			this.items = items;
		}

		public StreamObject[] getItems() {
			return items;
		}

	}

	public static class ObjectResult extends StreamResult {

		/**
		 * Null when a network detail fetch failed.
		 */
		private StreamObject item;

		public ObjectResult(StreamObject item, Source source) {
			super(Kind.STREAM_OBJECT, source);
			this.item = item;
		}

		public StreamObject getItem() {
			return item;
		}

	}

}
