/*
 * Reads and writes per-app view data in the app-viewer views store: the list of views and the last
 * used view, each under a CacheKey of its kind and the app id. Reads answer through a
 * ResultCallback. A cache error also answers with null and logs the stack trace, so callers get
 * null both for a failed read and for a null result. Writes report nothing back and only log
 * failures.
 */
package com.jalsalio.mvvm.appviewer.viewsdialog;

import android.util.Log;

import com.jalsalio.mvvm.BaseCache;
import com.jalsalio.mvvm.BaseCache.CacheStore;
import com.jalsalio.mvvm.ResultCallback;
import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.domain.AppView;

import app.wrapper.DomainWrapper;

public class ViewsCache extends BaseCache {
    public ViewsCache() {
        super(CacheStore.APP_VIEWER_VIEWS_STORE);
    }

    public void getLastUsedView(final long appId, final ResultCallback<AppView> callback) {
        final CacheKey key = new CacheKey(CacheKey.CacheKeyType.LAST_USED_VIEW_ID, appId);
        // The last used view is stored wrapped in a DomainWrapper, so it is read back with that
        // class and unwrapped. A null wrapper gives a null view.
        getStore().get(key, DomainWrapper.class).withResultListener(new ApiRequest.ResultListener<DomainWrapper>() {

            @Override
            public boolean onRequestPerformed(DomainWrapper result) {
                AppView view = null;
                if (result != null) {
                    view = result.getDomain();
                }
                callback.onResult(view);
                
                return true;
            }
        }).withErrorListener(new ApiRequest.ErrorListener() {

            @Override
            public boolean onErrorOccurred(Throwable error) {
                callback.onResult(null);
                // A null error still answers the callback; only the log is skipped.
                if (error != null) {
                    Log.e("CacheFetcher", "failed to get data from cache:" + Log.getStackTraceString(error));
                }                
                return true;
            }
        });
    }
    
    public void getViews(final long appId, final ResultCallback<AppView[]> callback) {
        final CacheKey key = new CacheKey(CacheKey.CacheKeyType.VIEWS, appId);
        getStore().get(key, AppView[].class).withResultListener(new ApiRequest.ResultListener<AppView[]>() {

            @Override
            public boolean onRequestPerformed(AppView[] result) {
                callback.onResult(result);
                
                return true;
            }
        }).withErrorListener(new ApiRequest.ErrorListener() {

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

    /**
     * Wraps the view in a DomainWrapper, matching how getLastUsedView reads it back under the same
     * key.
     */
    public void setLastUsedView(final long appId, final AppView view) {
        CacheKey key = new CacheKey(CacheKey.CacheKeyType.LAST_USED_VIEW_ID, appId);
        getStore().set(key, new DomainWrapper(view)).withErrorListener(new ApiRequest.ErrorListener() {

            @Override
            public boolean onErrorOccurred(Throwable error) {
                if (error != null) {
                    Log.e("CacheFetcher", "failed to save to cache" + Log.getStackTraceString(error));
                }                
                return true;
            }
        });
    }
    
    public void setViews(final long appId, final AppView[] views) {
        CacheKey key = new CacheKey(CacheKey.CacheKeyType.VIEWS, appId);
        // The array is stored as it is under the VIEWS key, and getViews reads it back as
        // AppView[].
        getStore().set(key, views).withErrorListener(new ApiRequest.ErrorListener() {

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
