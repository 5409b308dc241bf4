/*
 * Receives the PodioException of a request that failed.
 */
package com.jalsalio.mvvm;

import com.jalsalio.sdk.PodioException;

public interface ErrorCallback {
    void onError(PodioException error);
}
