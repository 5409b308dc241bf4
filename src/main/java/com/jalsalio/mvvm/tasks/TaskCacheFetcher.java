/*
 * Reads, writes and removes single tasks in the task cache store, each keyed by a TaskCacheKey
 * built from the task id. Every call goes through the store's asynchronous request object. Only
 * load reports back, through its ResultCallback. save and delete just log failures, so callers get
 * no signal from them.
 */
package com.jalsalio.mvvm.tasks;

import android.util.Log;

import com.jalsalio.mvvm.BaseCache;
import com.jalsalio.mvvm.ResultCallback;
import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.domain.Task;

public class TaskCacheFetcher extends BaseCache {

    public TaskCacheFetcher() {
        super(CacheStore.TASK_STORE);
    }

    /**
     * Builds the same key form as load and save, so removing id 42 drops the entry that save wrote
     * for a task whose getTaskId() is 42.
     */
    public void delete(long taskId) {
        final TaskCacheKey cacheKey = new TaskCacheKey(taskId);

        getStore().remove(cacheKey)
            .withErrorListener(new ApiRequest.ErrorListener() {
                @Override
                public boolean onErrorOccurred(Throwable t) {
                    if (t != null) {
                        Log.e("CacheFetcher", "failed to save to cache" + Log.getStackTraceString(t));
                    }

                    return true;
                }
            });
    }


    public void load(final long taskId, final ResultCallback<Task> callback) {
        final TaskCacheKey cacheKey = new TaskCacheKey(taskId);

        getStore().get(cacheKey, Task.class)
            .withResultListener(new ApiRequest.ResultListener<Task>() {
                @Override
                public boolean onRequestPerformed(Task task) {
                    callback.onResult(task);
                    return true;
                }
            })
            .withErrorListener(new ApiRequest.ErrorListener() {
                @Override
                public boolean onErrorOccurred(Throwable t) {
                    // The callback gets null on any store error, the same value a caller sees for
                    // an absent task. TaskPresenter.loadFromCache treats null as a miss and still
                    // goes on to the network refresh.
                    callback.onResult(null);
                    if (t != null) {
                        Log.e("CacheFetcher", "failed to get data from cache:" + Log.getStackTraceString(t));
                    }
                    return true;
                }
            });
    }

    public void save(Task task) {
        // The key comes from the task itself, so a later load with that id finds this entry.
        final TaskCacheKey cacheKey = new TaskCacheKey(task.getTaskId());

        getStore().set(cacheKey, task)
            .withErrorListener(new ApiRequest.ErrorListener() {
               @Override
               public boolean onErrorOccurred(Throwable t) {
                   if (t != null) {
                       Log.e("CacheFetcher", "failed to save to cache" + Log.getStackTraceString(t));
                   }

                   return true;
               }
            });
    }


    /**
     * Wraps a task id for the store; toString renders id 42 as "{task=42}".
     */
    static public class TaskCacheKey {
        private long taskId;

        public TaskCacheKey(long taskId) {
            this.taskId = taskId;
        }

        @Override
        public String toString() {
            return "{task=" + taskId + "}";
        }

    }
}
