/*
 * Acts as the cache layer for widget task pages. Construction opens a named local store of size
 * CACHE_SIZE_IN_KB asynchronously and keeps it in localStore once the open succeeds. getTasks
 * records the caller's listener and answers it at once with an empty list, so TaskModel's cache
 * listener moves straight on to the network fetch. The result and error callbacks both answer the
 * most recently recorded listener, turning a null array or a failure into an empty list.
 * StorageKey builds a text key from a filter and an offset.
 */
package com.jalsalio.mvvm.taskappwidget;

import android.util.Log;

import com.jalsalio.PodioLog;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.Store;
import com.jalsalio.sdk.domain.Task;
import com.jalsalio.utils.AppFeature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class TaskCacheManager implements Request.ResultListener<Task[]>, Request.ErrorListener {

    private static final int CACHE_SIZE_IN_KB = 256;
    private static final String TASK_STORE_NAME = "TASK_STORE";

    /**
     * Set by each getTasks call and read by both callbacks; a later getTasks call replaces the
     * listener that earlier callbacks would answer.
     */
    private TaskModel.TaskRequestListener<Collection<Task>> listener;
    /**
     * Null until the asynchronous open in setupLocalStore delivers a Store.
     */
    private Store localStore = null;

    public TaskCacheManager() {
        setupLocalStore();
    }

    public void getTasks(int offset, int limit, TaskModelFilter taskFilter, TaskModel.TaskRequestListener<Collection<Task>> listener) {
        this.listener = listener;

        if (AppFeature.PODIO_LOCAL_STORE.isEnabled()) {
        }

        listener.onFinish(new ArrayList<Task>(0));
    }

    @Override
    public boolean onErrorOccured(Throwable cause) {
        listener.onFinish(new ArrayList<Task>(0));

        // A null cause still answers the listener; only the log line is skipped.
        if (cause != null) {
            PodioLog.printInfo("CacheFetcher failed to get data from cache", Log.getStackTraceString(cause));
        }
        return true;
    }

    @Override
    public boolean onRequestPerformed(Task[] content) {
        // A null array becomes an empty list, so the listener never receives null.
        if (content == null) {
            listener.onFinish(new ArrayList<Task>(0));
        }
        else {
            // Arrays.asList wraps the array as a fixed-size list without copying it.
            listener.onFinish(Arrays.asList(content));
        }
        return true;
    }

    public void saveToCache(Collection<Task> content, int offset, TaskModelFilter taskModelFilter) {
        if (AppFeature.PODIO_LOCAL_STORE.isEnabled()) {
        }
    }

    /**
     * Called from the constructor, but the store only arrives later through the result listener,
     * so localStore may still be null right after construction.
     */
    private void setupLocalStore() {
        Podio.store.open(PodioApplication.getContext(), TASK_STORE_NAME, CACHE_SIZE_IN_KB).withResultListener(
                new Request.ResultListener<Store>() {

                    @Override
                    public boolean onRequestPerformed(Store content) {
                        localStore = content;
                        return true;
                    }
                });
    }

    private static class StorageKey {
        private int offSet;
        private TaskModelFilter taskFilter;

        public StorageKey(int offset, TaskModelFilter taskFilter) {
            this.offSet = offset;
            this.taskFilter = taskFilter;
        }

        @Override
        public String toString() {
            // Combines space id, offset, filter id (TaskModelFilter.toString returns the id) and
            // the today-only flag. Example: a my_tasks filter with no space at offset 20 gives
            // StorageKey [spaceId=-1, offSet=20, taskFilter=my_tasks, onlyToday=false].
            return "StorageKey [spaceId=" + taskFilter.getSpaceId() + ", offSet=" + offSet + ", taskFilter="
                    + taskFilter.toString() + ", onlyToday=" + taskFilter.isOnlyToday() + "]";
        }
    }
}
