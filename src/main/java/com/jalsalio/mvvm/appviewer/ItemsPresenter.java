/*
 * Keeps the item pages of one app's list in memory, keyed by page, and publishes an ItemsState as
 * pages, view changes and group-by changes arrive. It listens to the group-by presenter and to the
 * view selector. Cached pages load only once both report ready, and a change of view or grouping
 * after that drops the cached pages. loadItem serves a page from memory when it has one and still
 * requests it again from the API, with each CachedItem acting as its own result and error
 * callback.
 */
package com.jalsalio.mvvm.appviewer;

import android.content.ContentResolver;
import android.os.Handler;
import android.util.SparseArray;

import com.jalsalio.mvvm.ErrorCallback;
import com.jalsalio.mvvm.LoaderBase;
import com.jalsalio.mvvm.PageCounter;
import com.jalsalio.mvvm.ResultCallback;
import com.jalsalio.mvvm.appviewer.GroupByPresenter.GroupByListener;
import com.jalsalio.mvvm.appviewer.GroupByPresenter.GroupByState;
import com.jalsalio.mvvm.appviewer.GroupByPresenter.GroupByState.GroupByStateType;
import com.jalsalio.mvvm.appviewer.viewsdialog.ViewSelectionModel.ViewSelectionListener;
import com.jalsalio.mvvm.appviewer.viewsdialog.ViewSelectionModel.ViewSelectionUpdate;
import com.jalsalio.mvvm.appviewer.viewsdialog.ViewSelectionModel.ViewSelectionUpdate.UpdateType;
import com.jalsalio.sdk.PodioException;
import com.jalsalio.sdk.domain.Item2.ItemPage;

import java.util.List;

public class ItemsPresenter extends LoaderBase<ItemsPresenter.ItemsState> implements
		GroupByListener, ViewSelectionListener {
	private ContentResolver contentResolver;
	/**
	 * Set by onCacheInitialized from the group-by presenter; loadItems needs both this and
	 * viewsInitialized to be true.
	 */
	private boolean presenterInitialized;
	private boolean viewsInitialized;
	/**
	 * itemsLoading blocks a second cache read while one is running, and itemsLoaded blocks any
	 * further cache read once one has finished.
	 */
	private boolean itemsLoading;
	private boolean itemsLoaded;
	private long appId;
	private long viewId;
	private long groupById;
	private boolean groupByCategory;

	private PageCounter cursor;
	private ItemsRequester itemRequester;
	private AppViewerItemsCache fetcher;
	/**
	 * Built with the constructing thread's looper, so posted states run on that thread.
	 */
	private Handler handler = new Handler();
	private String viewName;
	/**
	 * In-memory pages, keyed by the item id that PageCounter reports.
	 */
	private SparseArray<CachedItem> items;

	public ItemsPresenter(long appId, ContentResolver contentResolver) {
		this.appId = appId;
		this.contentResolver = contentResolver;
		itemRequester = new ItemsRequester();
		fetcher = new AppViewerItemsCache();
		cursor = new PageCounter();

		presenterInitialized = false;
		viewsInitialized = false;
		itemsLoading = false;
		itemsLoaded = false;

		viewId = -1;
		groupById = -1;
		groupByCategory = false;

		items = new SparseArray<CachedItem>();
	}

	private void loadItems() {
		if (!viewsInitialized || !presenterInitialized || itemsLoaded
				|| itemsLoading) {
			return;
		}
		itemsLoading = true;
		fetcher.loadItems(appId, new ResultCallback<List<ItemPage>>() {

			@Override
			public void onResult(List<ItemPage> result) {
				// A null result still marks the items loaded and publishes CACHE_INITIALIZED, so
				// the list is not left waiting.
				if (result != null) {
					// A fresh counter walks the cached pages in list order; each page takes the
					// key and position the counter reports before nextPage advances it.
					PageCounter pageCounter = new PageCounter();
					for (ItemPage item : result) {
						CachedItem cacheItem = items.get(pageCounter
								.getItemId());
						if (cacheItem == null) {
							cacheItem = new CachedItem(
									pageCounter.getPosition(), pageCounter
											.getPageSize(), pageCounter.getItemId(), item);
							items.put(pageCounter.getItemId(), cacheItem);
						} else if (cacheItem.getItem() == null) {
							// An entry that already holds a page keeps it; only an entry still
							// waiting on its fetch takes the cached page.
							cacheItem.setItem(item);
						}
						pageCounter.nextPage();
					}
				}
				itemsLoaded = true;
				itemsLoading = false;
				publish(new ItemsState());
			}
		});
	}

	private void setGroupBy(long fieldId, boolean isCategory) {
		// Pages were fetched with the old field as their sort order, so a real change after the
		// first cache load drops both the stored and the in-memory pages.
		if (groupById != fieldId && itemsLoaded) {
			fetcher.clearItems(appId, null);
			items.clear();
		}

		groupById = fieldId;
		groupByCategory = isCategory;
	}

	private void setView(long viewId, String viewName) {
		// The same rule applies to the view: pages requested for a different view are dropped once
		// items are loaded.
		if (this.viewId != viewId && itemsLoaded) {
			fetcher.clearItems(appId, null);
			items.clear();
		}

		this.viewId = viewId;
		this.viewName = viewName;
	}

	public void loadItem(int position) {
		// The counter turns the position into the page key and page size used below.
		cursor.setPosition(position);
		CachedItem cachedItem = items.get(cursor.getItemId());
		// A new entry has no page yet; only an entry that already holds a page is shown before the
		// request.
		if (cachedItem == null) {
			cachedItem = new CachedItem(position, cursor.getPageSize(), cursor.getItemId());
		} else if (cachedItem.getItem() != null) {
			final ItemsState state = new ItemsState(cachedItem.getPosition(), cachedItem.getItem());
			// Posted rather than published directly, so the state arrives on a later turn of the
			// handler's looper instead of inside loadItem.
			handler.post(new Runnable() {

				@Override
				public void run() {
					publish(state);
				}
			});
		}
		items.put(cachedItem.getItemId(), cachedItem);
		// The page size and the page's item id, its offset, make the span, and this CachedItem
		// receives both the result and the error.
		itemRequester.fetchItems(appId, viewId, groupById,
				cachedItem.getIndex(), cachedItem.getItemId(), cachedItem,
				cachedItem);
	}

	public ItemPage getItem(int position) {
		CachedItem cachedItem = items.get(position);
		if (cachedItem != null) {
			return cachedItem.getItem();
		}
		return null;
	}

	public boolean isItemsLoaded() {
		return itemsLoaded;
	}

	public boolean isGroupByCategory() {
		return groupByCategory;
	}

	@Override
	public void onStateChanged(GroupByState state) {
		// Error, application and cache-initialized states are ignored; only a group-by choice
		// changes the request.
		if (!state.hasError()
				&& state.getType() == GroupByStateType.CURRENT_GROUP_BY) {
			setGroupBy(state.getGroupById(), state.isCategory());
			publish(new ItemsState(groupById, groupByCategory));
		}
	}

	@Override
	public void onCacheInitialized() {
		presenterInitialized = true;
		loadItems();
	}

	@Override
	public void onLoaded() {
		viewsInitialized = true;
		loadItems();
	}

	@Override
	public void onUpdate(ViewSelectionUpdate update) {
		// Updates that are still loading are ignored.
		if (!update.isLoading()
				&& update.getType() == UpdateType.CURRENT_VIEW_ID) {
			setView(update.getViewId(), update.getViewName());
			publish(new ItemsState(viewId, viewName));
		}
	}

	public static class ItemsState {
		private int position;
		private long groupById;
		private boolean category;
		private long viewId;
		private String viewName;
		private ItemPage item;
		private ItemsStateType type;
		private boolean appended;

		public enum ItemsStateType {
			ITEMS, CURRENT_VIEW, CURRENT_GROUP_BY, CACHE_INITIALIZED
		};

		public ItemsState() {
			type = ItemsStateType.CACHE_INITIALIZED;
		}
		
		public ItemsState(int position, ItemPage item) {
			this.position = position;
			this.item = item;
			type = ItemsStateType.ITEMS;
		}

		/**
		 * Used for fetch errors: CachedItem.onError sets appended to true and gives no item.
		 */
		public ItemsState(int position, boolean appended, ItemsStateType type) {
			this.position = position;
			this.appended = appended;
			this.type = type;

		}
		
		public ItemsState(long fieldId, boolean isCategory) {
			groupById = fieldId;
			category = isCategory;
			type = ItemsStateType.CURRENT_GROUP_BY;
		}

		public ItemsState(long viewId, String viewName) {
			this.viewId = viewId;
			this.viewName = viewName;
			type = ItemsStateType.CURRENT_VIEW;
		}

		public ItemPage getItem() {
			return item;
		}

		public long getGroupById() {
			return groupById;
		}

		public int getPosition() {
			return position;
		}

		public ItemsStateType getType() {
			return type;
		}

		public long getViewId() {
			return viewId;
		}

		public String getViewName() {
			return viewName;
		}

		public boolean isAppended() {
			return appended;
		}

		public boolean isCategory() {
			return category;
		}
	}

	/**
	 * One page slot: it holds the page and, as the callback for its own fetch, stores the result
	 * and publishes it.
	 */
	private class CachedItem implements ResultCallback<ItemPage>, ErrorCallback {
		private ItemPage item;
		private int index;
		private int position;
		private int itemId;

		public CachedItem(int position, int index, int itemId) {
			this.position = position;
			this.index = index;
			this.itemId = itemId;
		}

		public CachedItem(int position, int index, int itemId, ItemPage item) {
			this(position, index, itemId);
			this.item = item;
		}

		public ItemPage getItem() {
			return item;
		}

		public int getIndex() {
			return index;
		}
		
		public int getItemId() {
			return itemId;
		}

		public int getPosition() {
			return position;
		}

		@Override
		public void onResult(ItemPage result) {
			item = result;
			if (position == 0) {
				// We are replacing the head, clear the cache
				items.clear();
				items.put(position, this);
				fetcher.clearItems(appId, new ResultCallback<Void>() {

					@Override
					public void onResult(Void result) {
						// Publishing waits for the stored pages to be cleared, so savePage writes
						// this head page after the clear and the page survives it.
						CachedItem.this.publish();
					}
				});
			} else {
				publish();
			}
		}

		/**
		 * Each published page is also saved to the persistent cache under its page key.
		 */
		private void publish() {
			ItemsState state = new ItemsState(position, item);
			ItemsPresenter.this.publish(state);
			fetcher.savePage(appId, itemId, item);
		}

		@Override
		public void onError(PodioException error) {
			ItemsState pState = new ItemsState(position, true, ItemsState.ItemsStateType.ITEMS);
			ItemsPresenter.this.publish(pState);
		}

		public void setItem(ItemPage item) {
			this.item = item;
		}
	}
}
