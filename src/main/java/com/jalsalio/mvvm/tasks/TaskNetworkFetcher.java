/*
 * Adapts the task endpoints of PodioApi to ResultCallback: fetching one task, fetching a filtered
 * page of tasks, creating or updating from a draft, and deleting. The calls are asynchronous, and
 * each result or error is turned into a plain value for the callback. Failures arrive as null for
 * single tasks, an empty list for lists and false for deletes, never as exceptions. TaskPresenter
 * is the caller, and it caches the successful results.
 */
package com.jalsalio.mvvm.tasks;

import android.util.Log;

import com.jalsalio.mvvm.ResultCallback;
import com.jalsalio.mvvm.tasks.taskappwidget.TaskListFilter;
import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.PodioApi;
import com.jalsalio.sdk.domain.Task;
import com.jalsalio.sdk.provider.TaskQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

public class TaskNetworkFetcher {


    /**
     * Maps the filter's type to a query. For MY_TASKS with offset 20 and limit 10, the query asks
     * for the page of uncompleted tasks starting at position 20, at most 10 long, with responsible
     * set to 0L. MY_COMPLETED_TASKS flips completed to true. MY_DELEGATED_TASKS drops responsible
     * and asks for reassigned, uncompleted tasks.
     */
    private TaskQuery.Builder createFilter(int offset, int limit, TaskListFilter filter) {
        TaskQuery.Builder builder;
        switch(filter.getTypeValue()) {
            case MY_COMPLETED_TASKS:
                builder = new TaskQuery.Builder().responsible(0L).offset(offset).limit(limit).completed(true);
                break;
            case MY_DELEGATED_TASKS:
                builder = new TaskQuery.Builder().offset(offset).limit(limit).completed(false).reassigned(true);
                break;
            case MY_TASKS:
                builder = new TaskQuery.Builder().responsible(0L).offset(offset).limit(limit).completed(false);
                break;
            default:
                Log.e("Task Model", "The given TasListModelFilter is not supported: " + filter);
                builder = null;
        }

        // Uses the current instant as both bounds of the due-date range.
        if (filter.isOnlyToday()) {
            Calendar calendar = Calendar.getInstance();
            Date date = calendar.getTime();
            builder.dueDate(date, date);
        }

        // Grouping is only added when the filter supplies one; otherwise the query keeps the
        // builder's default.
        TaskQuery.Builder.Grouping grouping = filter.getType();
        if (grouping != null) {
            builder.grouping(grouping);
        }
        return builder;
    }

    /**
     * Reports a failed list request as an empty list, so the callback can't tell an error from a
     * filter with no matches; only the log records the difference.
     */
    private ApiRequest.ErrorListener errorCallback(final ResultCallback<Collection<Task>> callback) {
        return new ApiRequest.ErrorListener() {
            @Override
            public boolean onErrorOccurred(Throwable t) {
                callback.onResult(new ArrayList<Task>(0));
                Log.e("NetworkFetcher", Log.getStackTraceString(t));
                return false;
            }
        };
    }

    /**
     * A null array from the API is normalised to an empty list. A non-null array is wrapped by
     * Arrays.asList, which gives a fixed-size view backed by that array.
     */
    private ApiRequest.ResultListener<Task[]> resultCallback(final ResultCallback<Collection<Task>> callback) {
        return new ApiRequest.ResultListener<Task[]>() {
            @Override
            public boolean onRequestPerformed(Task[] tasks) {
                if (tasks != null) {
                    callback.onResult(Arrays.asList(tasks));
                } else {
                    callback.onResult(new ArrayList<Task>(0));
                }

                return true;
            }
        };
    }

    public void save(long taskId, Task.TaskDraft taskDraft, final ResultCallback<Task> callback) {
        ApiRequest.ResultListener<Task> resultListener =
            new ApiRequest.ResultListener<Task>() {
                @Override
                public boolean onRequestPerformed(Task task) {
                    callback.onResult(task);
                    return true;
                }
            };

        ApiRequest.ErrorListener errorListener =
            new ApiRequest.ErrorListener() {
                @Override
                public boolean onErrorOccurred(Throwable t) {
                    callback.onResult(null);
                    Log.e("NetworkFetcher", Log.getStackTraceString(t));
                    return false;
                }
            };

        // Any id of 0 or more updates the existing task. The -1 default carried from the
        // activity's intent creates a new task from the draft.
        if (taskId > -1L) {
            PodioApi.task.updateTask(taskId, taskDraft)
                .withResultListener(resultListener)
                .withErrorListener(errorListener);
        } else {
            PodioApi.task.createTask(taskDraft)
                .withResultListener(resultListener)
                .withErrorListener(errorListener);
        }

    }


    /**
     * Reports true once the API confirms the delete and false on any error; unlike the other
     * calls, the error is not logged.
     */
    public void delete(long taskId, final ResultCallback<Boolean> callback) {
        PodioApi.task.deleteTask(taskId)
            .withResultListener(new ApiRequest.ResultListener<Void>() {
                @Override
                public boolean onRequestPerformed(Void v) {
                    callback.onResult(true);
                    return false;
                }
            })

            .withErrorListener(new ApiRequest.ErrorListener() {
                @Override
                public boolean onErrorOccurred(Throwable t) {
                    callback.onResult(false);
                    return false;
                }
            });
    }


    public void fetch(final long taskId, final ResultCallback<Task> callback) {
        ApiRequest.ResultListener<Task> resultListener =
            new ApiRequest.ResultListener<Task>() {
                @Override
                public boolean onRequestPerformed(Task task) {
                    callback.onResult(task);
                    return true;
                }
            };

        ApiRequest.ErrorListener errorListener =
            new ApiRequest.ErrorListener() {
                @Override
                public boolean onErrorOccurred(Throwable t) {
                    callback.onResult(null);
                    Log.e("NetworkFetcher", Log.getStackTraceString(t));
                    return false;
                }
            };

        PodioApi.task.getTask(taskId)
            .withResultListener(resultListener)
            .withErrorListener(errorListener);
    }

    /**
     * Builds the query from the paging values and filter, then reuses the shared listeners, so
     * results and errors both arrive as collections.
     */
    public void fetchList(int offset, int limit, TaskListFilter filter, final ResultCallback<Collection<Task>> callback) {
        TaskQuery.Builder filter_ = createFilter(offset, limit, filter);
        PodioApi.task.getTasks(filter_)
            .withResultListener(resultCallback(callback))
            .withErrorListener(errorCallback(callback));

    }
}
