package com.jalsalio.mvvm.appviewer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.jalsalio.mvvm.Model;
import com.jalsalio.mvvm.ModelObserver;
import com.jalsalio.mvvm.ModelSubject;
import com.jalsalio.rest.Podio;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.domain.Item;
import com.jalsalio.sdk.provider.ItemProvider;

/** An {@link AppViewerModel} contains the data needed to display the items
 * of an app. It is capable of performing API calls to the Podio API, using
 * the settings given through {@link #setGroupByField(long, boolean)} and
 * {@link #setViewId(long, String)}. */
public class AppViewerModel extends ModelSubject<AppViewerModel.AppViewerMResults>
		implements Model {

	/**
	 * Reacts to the application model: a new group-by field is applied and announced, and either
	 * change lets the cache load once both parent models are ready.
	 */
	private class ApplicationObserver implements
			ModelObserver<ApplicationModel.ApplicationMResults> {

		@Override
		public void onModelChanged(ApplicationModel.ApplicationMResults results) {
			if (!results.isError()
					&& results.getType() == ApplicationModel.ApplicationMResults.Type.CURRENT_GROUP_BY) {

				// Applied before notifying, so observers read the new group-by field; a changed
				// field also drops the cached pages once the cache is initialized.
				setGroupByField(results.getGroupByFieldId(),
						results.isGroupByCategory());

				notifyObservers(new AppViewerMResults(mGroupByFieldId,
						mGroupByFieldIsCategory));
				initializeCacheIfReady();

			} else if (results.getType() == ApplicationModel.ApplicationMResults.Type.CACHE_INITIALIZED) {
				// An error result of any other type falls through here too, and only re-checks
				// readiness.
				initializeCacheIfReady();
			}

		}
	}

	/** A {@link CacheTask} is responsible for loading table data from the
	 * content provider into the {@link AppViewerModel}'s {@link Page}s. */
	private class CacheTask extends
			AsyncTask<Void, Void, SparseArray<Page>> {

		@Override
		protected SparseArray<Page> doInBackground(Void... params) {
			// Rows come back in ascending offset, so append() below keeps the SparseArray keys
			// sorted without a binary search per insert.
			Cursor c = mResolver.query(Podio.CONTENT_URI_ITEMS, null, "app_id=?",
					new String[] { String.valueOf(mAppId) }, "offset ASC");
			SparseArray<Page> cachedPages = new SparseArray<Page>();

			if (c.moveToFirst()) {
				do {
					int max = c.getInt(c.getColumnIndex("max"));
					int offset = c.getInt(c
							.getColumnIndex("offset"));
					// Assumes every cached page was stored with 20 items, e.g. offset 40 gives
					// page index 2.
					int pageIndex = offset / 20;
					String filterResultJson = c.getString(c
							.getColumnIndex("json"));

					Item.FilterResult filterResult = JsonParser.fromJson(
							filterResultJson, Item.FilterResult.class);

					Page page = new Page(pageIndex, max, offset, filterResult);
					// Keyed by offset, not page index, matching how mPages is keyed.
					cachedPages.append(offset, page);
				} while (c.moveToNext());
			}

			c.close();
			return cachedPages;
		}

		@Override
		protected void onPostExecute(SparseArray<Page> cachedPages) {
			// Runs on the main thread. Pages fetched while the task ran take priority; cached data
			// only fills pages that are still empty.
			for (int i = 0; i < cachedPages.size(); i++) {
				Page current = cachedPages.valueAt(i);

				Page recent = mPages.get(current.getOffset());
				if (recent == null) {
					mPages.put(current.getOffset(), current);
					
				// The recent page has no data yet, so the cached result is used.
				} else if (recent != null && recent.getFilterResult() == null) {
					recent.setFilterResult(current.getFilterResult());
				}
			}
			// Set before notifying so observers calling isCacheInitialized() see true.
			mCacheInitialized = true;

			notifyObservers(new AppViewerMResults());
		}
	}

	/** {@link AppViewerMResults} wraps results or exceptions from data provided
	 * by the observed {@link AppViewerModel}. */
	public static class AppViewerMResults {
		public enum Type {
			ITEMS, CURRENT_VIEW, CURRENT_GROUP_BY, CACHE_INITIALIZED;
		}

		private Type mType;
		private int mPageIndex;
		private Item.FilterResult mFilterResults;
		private Throwable mThrowableCause;
		private boolean mIsError;
		private long mViewId;
		private String mViewName;
		private long mGroupByFieldId;
		private boolean mGroupByIsCategory;

		public AppViewerMResults() {
			mType = Type.CACHE_INITIALIZED;
		}

		public AppViewerMResults(int pageIndex, Item.FilterResult filterResults) {
			mPageIndex = pageIndex;
			mFilterResults = filterResults;
			mType = Type.ITEMS;
		}

		public AppViewerMResults(int pageIndex, Throwable throwableCause, Type type) {
			mPageIndex = pageIndex;
			mThrowableCause = throwableCause;
			mIsError = true;
			mType = type;
		}

		public AppViewerMResults(long groupByFieldId, boolean groupByIsCategory) {
			mGroupByFieldId = groupByFieldId;
			mGroupByIsCategory = groupByIsCategory;
			mType = Type.CURRENT_GROUP_BY;
		}

		public AppViewerMResults(long viewId, String viewName) {
			mViewId = viewId;
			mViewName = viewName;
			mType = Type.CURRENT_VIEW;
		}

		/** Get the error/throwable that caused the AppViewerModel to fail
		 * finding data. */
		public Throwable getError() {
			return mThrowableCause;
		}

		/** Get result-data that the AppViewerModel provides access to. */
		public Item.FilterResult getFilterResults() {
			return mFilterResults;
		}

		public long getGroupByFieldId() {
			return mGroupByFieldId;
		}

		/** Get the index of {@link #getFilterResults()} in the
		 * {@link AppViewerModel} representable by a list. */
		public int getPageIndex() {
			return mPageIndex;
		}

		public Type getType() {
			return mType;
		}

		public long getViewId() {
			return mViewId;
		}

		/** Get the name of the fetched View. May be null. */
		public String getViewName() {
			return mViewName;
		}

		/** Check if the AppViewerModel failed finding specific data. If this
		 * is {@code true}, the AppViewerModel probably provides access to an
		 * exception. */
		public boolean isError() {
			return mIsError;
		}

		public boolean isGroupByCategory() {
			return mGroupByIsCategory;
		}
	}

	/** {@link Page} wraps the data of one paginated list of {@link Item}s
	 * fetched from Podio's backend. */
	private class Page implements Request.ResultListener<Item.FilterResult>,
			Request.ErrorListener {

		private int mPageIndex;
		private int mMax;
		private int mOffset;
		private Item.FilterResult mResult;

		public Page(int pageIndex, int max, int offset) {
			mPageIndex = pageIndex;
			mMax = max;
			mOffset = offset;
		}

		public Page(int pageIndex, int max, int offset, Item.FilterResult result) {
			this(pageIndex, max, offset);
			mResult = result;
		}

		public Item.FilterResult getFilterResult() {
			return mResult;
		}

		public int getMaxCount() {
			return mMax;
		}

		public int getOffset() {
			return mOffset;
		}

		public int getPageIndex() {
			return mPageIndex;
		}

		@Override
		public boolean onErrorOccured(Throwable throwable) {
			// Returns false after notifying, so this page does not treat the error as consumed.
			AppViewerMResults latestAppViewerMResults = new AppViewerMResults(mPageIndex, throwable, AppViewerMResults.Type.ITEMS);
			notifyObservers(latestAppViewerMResults);
			return false;
		}

		@Override
		public boolean onRequestPerformed(Item.FilterResult filterResult) {
			// A page no longer held in mPages was dropped by a cache clear; its result is stale.
			if (mPages.get(mOffset) != this) {
				return true;
			}
			mResult = filterResult;
			AppViewerMResults latestAppViewerMResults = new AppViewerMResults(mPageIndex, filterResult);
			notifyObservers(latestAppViewerMResults);

			// Every successful fetch is persisted; insert is called each time, so repeated fetches
			// of one offset may add rows.
			updateDB(this);
			return true;
		}

		public void setFilterResult(Item.FilterResult result) {
			mResult = result;
		}
	}

	/**
	 * Same pattern as ApplicationObserver, for changes of the selected view.
	 */
	private class ViewsObserver implements
			ModelObserver<AppViewerViewsDialogModel.AppViewerViewsDialogMResults> {

		@Override
		public void onModelChanged(AppViewerViewsDialogModel.AppViewerViewsDialogMResults results) {
			if (!results.isError()
					&& results.getType() == AppViewerViewsDialogModel.AppViewerViewsDialogMResults.Type.CURRENT_VIEW_ID) {

				setViewId(results.getViewId(), results.getViewName());
				notifyObservers(new AppViewerMResults(mViewId, mViewName));
				initializeCacheIfReady();

			} else if (results.getType() == AppViewerViewsDialogModel.AppViewerViewsDialogMResults.Type.CACHE_INITIALIZED) {
				initializeCacheIfReady();
			}
		}
	}

	private long mAppId;
	private long mGroupByFieldId;
	private long mViewId;

	private String mViewName;

	private SparseArray<Page> mPages;
	private ApplicationObserver mApplicationObserver;
	private ViewsObserver mViewsObserver;
	private boolean mGroupByFieldIsCategory;
	private boolean mCacheInitialized;
	private ContentResolver mResolver;
	private ApplicationModel mApplicationModel;
	private AppViewerViewsDialogModel mAppViewerViewsDialogModel;

	/**
	 * Parent models that are already initialized are read right away; either way an observer is
	 * registered so later changes are picked up.
	 */
	public AppViewerModel(long appId,
			ApplicationModel applicationModel,
			AppViewerViewsDialogModel appViewerViewsDialogModel,
			ContentResolver resolver) {

		mAppId = appId;
		mResolver = resolver;

		mApplicationModel = applicationModel;
		mAppViewerViewsDialogModel = appViewerViewsDialogModel;

		mViewId = 0;
		// -1 means no group-by field; fetchPage sorts only when the id is 0 or greater.
		mGroupByFieldId = -1;
		mGroupByFieldIsCategory = false;
		mPages = new SparseArray<Page>();

		if (mAppViewerViewsDialogModel.isCacheInitialized()) {
			setViewId(mAppViewerViewsDialogModel.getViewId(),
					mAppViewerViewsDialogModel.getViewName());
			notifyObservers(new AppViewerMResults(mViewId, mViewName));
		}
		mViewsObserver = new ViewsObserver();
		mAppViewerViewsDialogModel.registerObserver(mViewsObserver);

		if (mApplicationModel.isCacheInitialized()) {
			setGroupByField(mApplicationModel.getGroupByFieldId(),
					mApplicationModel.isGroupByCategory());
			notifyObservers(new AppViewerMResults(mGroupByFieldId,
					mGroupByFieldIsCategory));
		}
		mApplicationObserver = new ApplicationObserver();
		mApplicationModel.registerObserver(mApplicationObserver);

		initializeCacheIfReady();
	}

	/**
	 * Removes both the stored rows and the in-memory pages, so later fetches start from empty
	 * pages.
	 */
	private void clearCacheForApp() {
		mResolver.delete(Podio.CONTENT_URI_ITEMS, "app_id=?",
				new String[] { String.valueOf(mAppId) });
		mPages.clear();
	}

	/** Fetch {@link Item.FilterResult}s for a {@link Page} in the
	 * {@link AppViewerModel}. The page is defined by a pageIndex. Each page
	 * aims to hold 20 {@link Item} objects.
	 * 
	 * @param pageIndex
	 *            The page-index to fetch items for.
	 * @param clearCacheBeforeFetch
	 *            Whether the cached items of the app are cleared before
	 *            fetching. */
	public void fetchPage(int pageIndex, boolean clearCacheBeforeFetch) {

		int max = 20;
		// Pages are fixed at 20 items, e.g. page index 3 covers offset 60 with 20 items.
		int offset = max * pageIndex;
		
		if (clearCacheBeforeFetch) {
			clearCacheForApp();
		}

		// Looked up after an optional clear, so a cleared cache always gets a new empty page.
		Page page = mPages.get(offset);

		if (page == null) {
			// There is no page allocated for this offset. Create one.
			page = new Page(pageIndex, max, offset);
			
		} else {

			// Cached data is shown at once, but the request below still runs and replaces it when
			// the result arrives.
			if (page.getFilterResult() != null) {
				// The current page has cached data. Notify observers.
				AppViewerMResults result = new AppViewerMResults(
						page.getPageIndex(), page.getFilterResult());
				notifyObservers(result);
			}

		}

		// Stored before the request is sent, so a later fetch of the same offset reuses this page.
		mPages.put(page.getOffset(), page);

		// Configure filter
		ItemProvider.ItemFilterProvider itemFilterProvider = com.jalsalio.sdk.Podio.item.filter().onSpan(
				page.getMaxCount(), page.getOffset());

		// Items are sorted by the group-by field, with empty values last, so each group appears as
		// one block.
		if (mGroupByFieldId >= 0) {
			itemFilterProvider.onSortOrder(
					String.valueOf(mGroupByFieldId), false);
			itemFilterProvider.onSortNullLast(true);
		}

		itemFilterProvider.onDoRemember(false);

		// A view id of 0 or less means no view; the plain app filter is used.
		if (mViewId > 0) {
			itemFilterProvider.get(mAppId, mViewId).withResultListener(page)
					.withErrorListener(page);
		} else {
			itemFilterProvider.get(mAppId).withResultListener(page)
					.withErrorListener(page);
		}
	}

	/** Get the id of the Field that the Items of this
	 * {@link AppViewerModel} are grouped by.
	 *
	 * @return The Field-Id of the grouped-by Field. */
	public long getGroupByFieldId() {
		return mGroupByFieldId;
	}

	/**
	 * Keyed by item offset, not by page index.
	 */
	public Item.FilterResult getPage(int offset) {
		Page page = mPages.get(offset);

		return page != null ? page.getFilterResult() : null;
	}

	public long getViewId() {
		return mViewId;
	}

	public String getViewName() {
		return mViewName;
	}

	@Override
	public void refreshModelData() {
		// Do nothing
	}

	/**
	 * The cache loads only once both parent models are initialized, and only if this model has not
	 * loaded it yet.
	 */
	private void initializeCacheIfReady() {
		if (mAppViewerViewsDialogModel.isCacheInitialized()
				&& mApplicationModel.isCacheInitialized()
				&& !mCacheInitialized) {
			new CacheTask().execute();
		}
	}

	public boolean isCacheInitialized() {
		return mCacheInitialized;
	}

	public boolean isGroupByCategory() {
		return mGroupByFieldIsCategory;
	}

	/** Tell the {@link AppViewerModel} to sort the Models {@link Item}s with
	 * respect to a Field's values. If none, the Items will be unsorted.
	 * 
	 * @param groupByFieldId
	 *            The id of the Field to group by.
	 * @param isGroupByCategory
	 *            Whether the Field is a category field. */
	private void setGroupByField(long groupByFieldId, boolean isGroupByCategory) {
		// A different field makes the cached pages stale, so they are dropped. Before
		// initialization there are none to drop.
		if (mGroupByFieldId != groupByFieldId && mCacheInitialized) {
			clearCacheForApp();
		}
		mGroupByFieldId = groupByFieldId;
		mGroupByFieldIsCategory = isGroupByCategory;
	}

	private void setViewId(long viewId, String viewName) {
		// Same rule as setGroupByField: a different view makes cached pages stale.
		if (mViewId != viewId && mCacheInitialized) {
			clearCacheForApp();
		}
		mViewId = viewId;
		mViewName = viewName;
	}

	private void updateDB(AppViewerModel.Page page) {
		String json = JsonParser.toJson(page.getFilterResult());

		ContentValues values = new ContentValues();
		values.put("app_id", mAppId);
		values.put("max", page.getMaxCount());
		values.put("offset", page.getOffset());
		values.put("json", json);
		values.put("timestamp", System.currentTimeMillis());

		Uri uri = Podio.CONTENT_URI_ITEMS;

		mResolver.insert(uri, values);
	}
}
