/*
 * Requests every view of an app through PodioApi and forwards the array to the result callback, or
 * reports a failure to the error callback.
 */
package com.jalsalio.mvvm.appviewer.viewsdialog;

import com.jalsalio.mvvm.ErrorCallback;
import com.jalsalio.mvvm.ResultCallback;
import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.PodioApi;
import com.jalsalio.sdk.domain.AppView;

public class ViewsFetcher {

  public void loadAllViews(long appId, final ResultCallback<AppView[]> callback,
    final ErrorCallback errorCallback) {
    PodioApi.view.getAllViews(appId).withResultListener(new ApiRequest.ResultListener<AppView[]>() {

      @Override
      public boolean onRequestPerformed(AppView[] result) {
        callback.onResult(result);
        return false;
      }
    }).withErrorListener(new ApiRequest.ErrorListener() {

      @Override
      public boolean onErrorOccurred(Throwable error) {
        // The Throwable is not passed on, so the error callback always receives null from here.
        errorCallback.onError(null);

        return false;
      }
    });
  }
}
