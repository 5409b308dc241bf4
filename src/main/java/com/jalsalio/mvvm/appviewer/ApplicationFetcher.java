/*
 * Loads one application from the API, with its space included, and hands the result or the error
 * to the given callbacks.
 */
package com.jalsalio.mvvm.appviewer;

import com.jalsalio.mvvm.ErrorCallback;
import com.jalsalio.mvvm.ResultCallback;
import com.jalsalio.sdk.ApiRequest.ErrorListener;
import com.jalsalio.sdk.ApiRequest.ResultListener;
import com.jalsalio.sdk.PodioApi;
import com.jalsalio.sdk.PodioException;
import com.jalsalio.sdk.domain.AppInfo;

public class ApplicationFetcher {

	public void loadApplication(long appId, final ResultCallback<AppInfo> callback, 
			final ErrorCallback errorCallback) {
		PodioApi.application.get(appId, "space")
				.withResultListener(new ResultListener<AppInfo>() {

					@Override
					public boolean onRequestPerformed(AppInfo result) {
						callback.onResult(result);
						return false;
					}
				}).withErrorListener(new ErrorListener() {

					@Override
					public boolean onErrorOccurred(Throwable error) {
						// Only a PodioException is passed on; any other throwable reaches
						// errorCallback as null, so handlers must accept a null argument.
						PodioException pe = null;
						if (error instanceof PodioException) {
							pe = (PodioException) error;
						}
						errorCallback.onError(pe);
						return false;
					}
				});

	}

}
