/*
 * Reads and writes two per-application entries in the application cache store: the application
 * info and the last field chosen for grouping, each keyed by a CacheKey of its kind plus the app
 * id. Reads report through a ResultCallback and turn any failure into a null result, so callers
 * see a miss and a failure alike. Writes take no callback and only log a failure.
 */
package com.jalsalio.mvvm.appviewer;

import android.util.Log;

import com.jalsalio.mvvm.BaseCache;
import com.jalsalio.mvvm.ResultCallback;
import com.jalsalio.mvvm.appviewer.CacheKey.CacheKeyType;
import com.jalsalio.mvvm.appviewer.CacheValues.CachedField;
import com.jalsalio.sdk.ApiRequest.ErrorListener;
import com.jalsalio.sdk.ApiRequest.ResultListener;
import com.jalsalio.sdk.domain.AppInfo;
import com.jalsalio.sdk.domain.field.Field2;

public class AppViewCache extends BaseCache {

	/**
	 * Binds this cache to APPLICATION_STORE, which getStore returns for every read and write
	 * below.
	 */
	public AppViewCache() {
		super(CacheStore.APPLICATION_STORE);
	}
	
	public void fetchApplication(long appId, final ResultCallback<AppInfo> callback) {
		CacheKey key = new CacheKey(CacheKeyType.APPLICATION, appId);
		getStore().get(key, AppInfo.class)
		.withResultListener(new ResultListener<AppInfo>() {

			@Override
			public boolean onRequestPerformed(AppInfo data) {
				callback.onResult(data);
				return true;
			}
		}).withErrorListener(new ErrorListener() {
			
			@Override
			public boolean onErrorOccurred(Throwable error) {
				// A failed read still calls back, with null, so the caller gets an answer on
				// failure too; the error itself is only logged.
				callback.onResult(null);
				if (error != null) {
					Log.e("CacheFetcher", "failed to get data from cache:" + Log.getStackTraceString(error));
				}
				return true;
			}
		});
	}
	
	public void fetchLastGroupByField(long appId, final ResultCallback<Field2> callback) {
		CacheKey key = new CacheKey(CacheKeyType.LAST_USED_GROUP_BY_FIELD_ID, appId);
		getStore().get(key, CachedField.class)
		.withResultListener(new ResultListener<CachedField>() {

			@Override
			public boolean onRequestPerformed(CachedField result) {
				// The field is stored wrapped in CachedField, and a missing wrapper becomes a null
				// field rather than an exception.
				Field2 data = (result != null ? result.getField() : null);
				callback.onResult(data);
				return true;
			}
		}).withErrorListener(new ErrorListener() {
			
			@Override
			public boolean onErrorOccurred(Throwable error) {
				callback.onResult(null);
				if (error != null) {
					Log.e("CacheFetcher", "failed to get data from cache:" + Log.getStackTraceString(error));
				}
				return true;
			}
		});
	}

	public void saveApplication(AppInfo application) {
		CacheKey key = new CacheKey(CacheKeyType.APPLICATION, application.getAppId());
		getStore().set(key, application)
		.withErrorListener(new ErrorListener() {

			@Override
			public boolean onErrorOccurred(Throwable error) {
				if (error != null) {
					Log.e("CacheFetcher", "failed to save to cache" + Log.getStackTraceString(error));
				}
				return true;
			}
		});
	}
	
	public void saveLastGroupByField(long appId, Field2 field) {
		CacheKey key = new CacheKey(CacheKeyType.LAST_USED_GROUP_BY_FIELD_ID, appId);
		// The field is wrapped in CachedField, the same type fetchLastGroupByField reads back; a
		// null field is wrapped as well.
		getStore().set(key, new CachedField(field))
		.withErrorListener(new ErrorListener() {

			@Override
			public boolean onErrorOccurred(Throwable error) {
				if (error != null) {
					Log.e("CacheFetcher", "failed to save to cache" + Log.getStackTraceString(error));
				}
				return true;
			}
		});
	}
}
