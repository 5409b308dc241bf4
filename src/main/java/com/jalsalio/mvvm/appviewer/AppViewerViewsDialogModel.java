/*
 * Loads the list of views for one app, together with the view the user last picked, and keeps both
 * in a content-provider row. The constructor starts CacheTask, which reads that row on a
 * background thread. On the main thread it then publishes the stored selection, then the cached
 * list if no fresher list has arrived, and finally CACHE_INITIALIZED. refreshModelData sends the
 * list already held, then asks the Podio API for all views. A successful reply replaces the list,
 * notifies observers and writes the row back. setViewId records a new choice and rewrites the same
 * row.
 */
package com.jalsalio.mvvm.appviewer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import com.jalsalio.mvvm.Model;
import com.jalsalio.mvvm.ModelSubject;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.domain.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppViewerViewsDialogModel extends ModelSubject<AppViewerViewsDialogModel.AppViewerViewsDialogMResults>
		implements Model, Request.ResultListener<View[]>, Request.ErrorListener {

	/**
	 * A single event class carries every kind of update, and the Type decides which getters hold
	 * data: VIEWS uses getViewResults, CURRENT_VIEW_ID uses getViewId and getViewName, and error
	 * events use getError.
	 */
	public static class AppViewerViewsDialogMResults {
		public static enum Type {
			VIEWS,
			CURRENT_VIEW_ID,
			CACHE_INITIALIZED
		}

		private Throwable mCause;
		private boolean mIsError;
		private Type mType;
		private List<View> mViewResults;
		private long mViewId;
		private String mViewName;

		/**
		 * Carries no data; it only signals that the cache read has finished.
		 */
		public AppViewerViewsDialogMResults() {
			this.mType = Type.CACHE_INITIALIZED;
		}

		public AppViewerViewsDialogMResults(List<View> viewResults) {
			this.mViewResults = viewResults;
			this.mIsError = false;
			this.mType = Type.VIEWS;
		}

		public AppViewerViewsDialogMResults(long viewId, String viewName) {
			this.mViewId = viewId;
			this.mViewName = viewName;
			this.mIsError = false;
			this.mType = Type.CURRENT_VIEW_ID;
		}

		/**
		 * In an error event the type says which request failed; onErrorOccured always passes
		 * VIEWS.
		 */
		public AppViewerViewsDialogMResults(Throwable cause, Type type) {
			this.mCause = cause;
			this.mIsError = true;
			this.mType = type;
		}

		public Throwable getError() {
			return mCause;
		}

		public Type getType() {
			return mType;
		}

		public long getViewId() {
			return mViewId;
		}

		public String getViewName() {
			return mViewName;
		}

		public List<View> getViewResults() {
			return mViewResults;
		}

		public boolean isError() {
			return mIsError;
		}
	}

	private class CacheTask extends AsyncTask<Void, Void, List<View>> {

		/**
		 * Filled on the background thread and copied into the model's fields only in
		 * onPostExecute, so the model's state is written on the main thread alone.
		 */
		private long mPendingViewId;
		private String mPendingViewName;

		public CacheTask() {
			this.mPendingViewId = 0;
			this.mPendingViewName = null;
		}

		@Override
		protected List<View> doInBackground(Void... params) {
			// The app id is added to the URI as a path segment, and only the first returned row is
			// read.
			Cursor cursor = mResolver.query(com.jalsalio.rest.Podio.CONTENT_URI_VIEWS.buildUpon().appendEncodedPath(Long.toString(mAppId)).build(), null, null, null, null);
			List<View> views = new ArrayList<View>();
			// An empty cursor leaves views as an empty list, which onPostExecute may still publish
			// as a VIEWS event.
			if (cursor.moveToFirst()) {
				String json = cursor.getString(cursor.getColumnIndex("json"));
				// Arrays.asList returns a fixed-size list backed by the parsed array.
				views = Arrays.asList(JsonParser.fromJson(json, View[].class));
				// A NULL column keeps the default, 0 for the id and null for the name.
				if (!cursor.isNull(cursor.getColumnIndex("last_view_id"))) {
					mPendingViewId = cursor.getLong(cursor.getColumnIndex("last_view_id"));
				}
				if (!cursor.isNull(cursor.getColumnIndex("last_view_name"))) {
					mPendingViewName = cursor.getString(cursor.getColumnIndex("last_view_name"));
				}
			}
			cursor.close();
			return views;
		}

		@Override
		protected void onPostExecute(List<View> result) {
			// With the defaults (0, null) the name check fails and nothing is sent; a stored name
			// together with a non-negative id restores the earlier selection.
			if (mPendingViewId >= 0 && mPendingViewName != null) {
				mViewId = mPendingViewId;
				mViewName = mPendingViewName;
				notifyObservers(new AppViewerViewsDialogMResults(mViewId, mViewName));
			}

			// A network list that arrived while the cache was loading is kept; the cached list
			// fills in only when the held list is missing or empty.
			if (mLatestViewResults == null || mLatestViewResults.isEmpty()) {
				mLatestViewResults = result;
				notifyObservers(new AppViewerViewsDialogMResults(mLatestViewResults));
			}

			// The flag is set before the notification, so observers that call isCacheInitialized
			// while handling CACHE_INITIALIZED already see true.
			mCacheInitialized = true;
			notifyObservers(new AppViewerViewsDialogMResults());
		}
	}

	private long mAppId;
	private ContentResolver mResolver;

	/**
	 * Null until the cache or the network supplies a list, or until an error sets it to an empty
	 * list.
	 */
	private List<View> mLatestViewResults;

	private long mViewId;
	private String mViewName;

	private boolean mCacheInitialized;

	public AppViewerViewsDialogModel(long appId, ContentResolver resolver) {
		this.mAppId = appId;
		this.mResolver = resolver;

		this.mViewId = 0;
		this.mViewName = null;

		this.mCacheInitialized = false;
		// Results are delivered through onPostExecute, so if construction runs on the main thread,
		// observers registered right afterwards still receive them.
		new CacheTask().execute();
	}

	public long getViewId() {
		return mViewId;
	}

	public String getViewName() {
		return mViewName;
	}

	public boolean isCacheInitialized() {
		return mCacheInitialized;
	}

	@Override
	public boolean onErrorOccured(Throwable cause) {
		// After an error the list is at least empty and not null, so a later refreshModelData
		// re-sends an empty VIEWS event.
		if (mLatestViewResults == null) {
			mLatestViewResults = new ArrayList<View>();
		}

		notifyObservers(new AppViewerViewsDialogMResults(cause, AppViewerViewsDialogMResults.Type.VIEWS));
		return false;
	}

	@Override
	public boolean onRequestPerformed(View[] result) {
		// Replaces any cached list, and a later CacheTask finish will not overwrite it because the
		// list is non-empty.
		mLatestViewResults = Arrays.asList(result);
		notifyObservers(new AppViewerViewsDialogMResults(mLatestViewResults));
		updateDB(mLatestViewResults);
		return false;
	}

	@Override
	public void refreshModelData() {
		// Sends what is already held at once, so the dialog can fill before the network replies.
		if (mLatestViewResults != null) {
			notifyObservers(new AppViewerViewsDialogMResults(mLatestViewResults));
		}

		Podio.view.getAllViews(mAppId).withResultListener(this).withErrorListener(this);
	}

	public void setViewId(long viewId, String viewName) {
		this.mViewId = viewId;
		this.mViewName = viewName;

		// Each choice is written together with the current list, so the stored row always pairs
		// the list with the last selection.
		updateDB(mLatestViewResults);
		notifyObservers(new AppViewerViewsDialogMResults(viewId, viewName));
	}

	/**
	 * Writes the whole row keyed by the app id: the list as JSON, the current view id and name,
	 * and the current time in milliseconds.
	 */
	private void updateDB(List<View> latestViewResults) {
		String json = JsonParser.toJson(latestViewResults);

		ContentValues values = new ContentValues();
		values.put("_id", mAppId);
		values.put("json", json);
		values.put("last_view_id", mViewId);
		values.put("last_view_name", mViewName);
		values.put("timestamp", System.currentTimeMillis());
		mResolver.insert(com.jalsalio.rest.Podio.CONTENT_URI_VIEWS, values);
	}
}
