/*
 * Logs a failed cache save, with the cause's stack trace, at info level and returns true.
 */
package com.jalsalio.mvvm.taskappwidget;

import android.util.Log;

import com.jalsalio.PodioLog;
import com.jalsalio.sdk.Request;

class CacheSaveErrorListener implements Request.ErrorListener {

    final TaskCacheManager taskCacheManager;

    CacheSaveErrorListener(TaskCacheManager taskCacheManager) {
        this.taskCacheManager = taskCacheManager;
    }

    @Override
    public boolean onErrorOccured(Throwable cause) {
        PodioLog.printInfo("CacheFetcher failed to save to cache", Log.getStackTraceString(cause));
        // Returns true whatever the cause.
        return true;
    }
}
