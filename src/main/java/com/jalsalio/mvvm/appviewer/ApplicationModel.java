/*
 * Loads one app's definition, and the field the user last grouped it by, and keeps both in a
 * content-provider row. The constructor starts CacheTask, which reads the row on a background
 * thread. On the main thread it then publishes the stored group-by, then the cached app if none
 * has come from the network yet, and finally CACHE_INITIALIZED. fetchApp re-sends the app already
 * held and requests it from the Podio API. A successful reply replaces the app, notifies observers
 * and writes the row back. setGroupByFieldId records a new choice and rewrites the row, and a
 * static set limits which field types can be used for grouping.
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
import com.jalsalio.sdk.domain.Application;
import com.jalsalio.sdk.domain.field.Field;

import java.util.HashSet;
import java.util.Set;

public class ApplicationModel extends ModelSubject<ApplicationModel.ApplicationMResults> implements Model,
		Request.ResultListener<Application>, Request.ErrorListener {

	private class CacheTask extends AsyncTask<Void, Void, Application> {

		private long mPendingGroupByFieldId;
		private boolean mPendingGroupByIsCategory;

		public CacheTask() {
			// -1 means no group-by field is stored; onPostExecute only publishes non-negative ids.
			this.mPendingGroupByFieldId = -1;
			this.mPendingGroupByIsCategory = false;
		}

		@Override
		protected Application doInBackground(Void... params) {
			// Unlike the views cache, the row is chosen by a _id selection argument rather than by
			// a URI path segment.
			Cursor cursor = mResolver.query(com.jalsalio.rest.Podio.CONTENT_URI_APP_JSON, null, "_id=?",
					new String[] { String.valueOf(mAppId) }, null);
			Application application = null;
			if (cursor.moveToFirst()) {
				String json = cursor.getString(cursor.getColumnIndex("json"));
				application = JsonParser.fromJson(json, Application.class);

				// The category flag is read only when a field id is stored; it is saved as a
				// boolean and read back as an int that equals 1 when true.
				if (!cursor.isNull(cursor.getColumnIndex("last_group_by_field_id"))) {
					mPendingGroupByFieldId = cursor.getLong(cursor.getColumnIndex("last_group_by_field_id"));
					mPendingGroupByIsCategory = (cursor.getInt(cursor.getColumnIndex("last_group_by_is_category")) == 1);
				}
			}
			cursor.close();
			// Stays null when no cached row exists, and onPostExecute then publishes an
			// APPLICATION event with a null application.
			return application;
		}

		@Override
		protected void onPostExecute(Application result) {
			if (mPendingGroupByFieldId >= 0) {
				mGroupByFieldId = mPendingGroupByFieldId;
				mGroupByIsCategory = mPendingGroupByIsCategory;
				notifyObservers(new ApplicationMResults(mGroupByFieldId, mGroupByIsCategory));
			}

			// An app that arrived from the network before the cache finished is kept, and the
			// cached copy is dropped.
			if (mApplication == null) {
				mApplication = result;
				notifyObservers(new ApplicationMResults(mApplication));
			}

			// Set before the final notification, so observers see isCacheInitialized return true
			// while handling it.
			mCacheInitialized = true;
			notifyObservers(new ApplicationMResults());
		}
	}

	/**
	 * A single event class for all updates; APPLICATION uses getApplication, CURRENT_GROUP_BY uses
	 * getGroupByFieldId and isGroupByCategory, and error events use getError.
	 */
	public static class ApplicationMResults {
		public static enum Type {
			APPLICATION,
			CURRENT_GROUP_BY,
			CACHE_INITIALIZED
		}

		private Application mApplication;
		private Throwable mThrowableCause;
		private Type mType;
		private long mGroupByFieldId;
		private boolean mGroupByIsCategory;
		private boolean mIsError;

		public ApplicationMResults() {
			this.mType = Type.CACHE_INITIALIZED;
		}

		public ApplicationMResults(Application application) {
			this.mApplication = application;
			this.mType = Type.APPLICATION;
		}

		public ApplicationMResults(long groupByFieldId, boolean groupByIsCategory) {
			this.mGroupByFieldId = groupByFieldId;
			this.mGroupByIsCategory = groupByIsCategory;
			this.mType = Type.CURRENT_GROUP_BY;
		}

		/**
		 * onErrorOccured always passes APPLICATION as the type of a failed request.
		 */
		public ApplicationMResults(Throwable cause, Type type) {
			this.mThrowableCause = cause;
			this.mType = type;
			this.mIsError = true;
		}

		public Application getApplication() {
			return mApplication;
		}

		public Throwable getError() {
			return mThrowableCause;
		}

		public long getGroupByFieldId() {
			return mGroupByFieldId;
		}

		public Type getType() {
			return mType;
		}

		public boolean isError() {
			return mIsError;
		}

		public boolean isGroupByCategory() {
			return mGroupByIsCategory;
		}
	}

	/**
	 * Only category, contact and app fields are accepted; for example
	 * isAllowedGroupByType(Field.Type.category) returns true and any other type returns false.
	 */
	private static Set<Field.Type> sAllowedTypes = new HashSet<Field.Type>();

	public static boolean isAllowedGroupByType(Field.Type type) {
		return sAllowedTypes.contains(type);
	}

	static {
		sAllowedTypes.add(Field.Type.category);
		sAllowedTypes.add(Field.Type.contact);
		sAllowedTypes.add(Field.Type.app);
	}

	private long mAppId;
	private ContentResolver mResolver;

	private Application mApplication;

	private long mGroupByFieldId;
	private boolean mGroupByIsCategory;

	private boolean mCacheInitialized;

	public ApplicationModel(long appId, ContentResolver resolver) {
		this.mAppId = appId;
		this.mResolver = resolver;

		// Starts with no group-by (-1) until the cache or setGroupByFieldId supplies one.
		this.mGroupByFieldId = -1;
		this.mGroupByIsCategory = false;
		this.mCacheInitialized = false;
		new CacheTask().execute();
	}

	public void fetchApp() {
		// Re-sends the held app before the request, so observers get data at once while the
		// network call runs.
		if (mApplication != null) {
			notifyObservers(new ApplicationMResults(mApplication));
		}

		Podio.application.get(mAppId, "space").withResultListener(this).withErrorListener(this);
	}

	public long getGroupByFieldId() {
		return mGroupByFieldId;
	}

	public boolean isCacheInitialized() {
		return mCacheInitialized;
	}

	public boolean isGroupByCategory() {
		return mGroupByIsCategory;
	}

	@Override
	public boolean onErrorOccured(Throwable cause) {
		// Unlike the views model, no fallback data is set here; only the error event is sent.
		notifyObservers(new ApplicationMResults(cause, ApplicationMResults.Type.APPLICATION));
		return false;
	}

	@Override
	public boolean onRequestPerformed(Application result) {
		mApplication = result;
		notifyObservers(new ApplicationMResults(mApplication));
		// Written back so that the next construction of this model can publish this app from the
		// cache.
		updateDB(mApplication);
		return false;
	}

	@Override
	public void refreshModelData() {
		fetchApp();
	}

	/**
	 * The fields are set before updateDB so the stored row holds the new choice; observers are
	 * notified only after the write.
	 */
	public void setGroupByFieldId(long fieldId, boolean isCategory) {
		this.mGroupByFieldId = fieldId;
		this.mGroupByIsCategory = isCategory;

		updateDB(mApplication);
		notifyObservers(new ApplicationMResults(mGroupByFieldId, mGroupByIsCategory));
	}

	private void updateDB(Application application) {
		String json = JsonParser.toJson(application);

		ContentValues values = new ContentValues();
		values.put("_id", mAppId);
		values.put("json", json);
		values.put("last_group_by_field_id", mGroupByFieldId);
		values.put("last_group_by_is_category", mGroupByIsCategory);
		values.put("timestamp", System.currentTimeMillis());
		// Every write replaces the whole stored content for this app id: the app JSON, the
		// group-by field and flag, and the time in milliseconds.
		mResolver.insert(com.jalsalio.rest.Podio.CONTENT_URI_APP_JSON, values);
	}
}
