/*
 * Turns a TaskModelFilter into an SDK GetTaskFilter, sends task list and completion requests
 * through the Podio SDK, and reports back through TaskModel.TaskRequestListener. List results
 * always reach the listener as a collection: a null array and an error both become an empty list.
 * As a result, callers cannot tell a failed request from an empty page. The completion call
 * reports on success and failure alike.
 */
package com.jalsalio.mvvm.taskappwidget;

import android.util.Log;

import com.jalsalio.PodioLog;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.domain.Task;
import com.jalsalio.sdk.provider.TaskProvider.GetTaskFilter;
import com.jalsalio.sdk.provider.TaskProvider.GetTaskFilter.Grouping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

public class TaskNetworkManager {

    public TaskNetworkManager() {

    }

    /**
     * Asynchronous: returns once the request is built, and the listener fires later from one of
     * the two attached callbacks.
     */
    public void getTasks(int offset, int limit, TaskModelFilter taskFilter, TaskModel.TaskRequestListener<Collection<Task>> listener) {
        GetTaskFilter filter = createGetTaskFilter(offset, limit, taskFilter);

        Podio.task.getTasks(filter)
                  .withResultListener(handleGetSuccesResult(listener))
                  .withErrorListener(handleGetFailureResult(listener));
    }

    private GetTaskFilter createGetTaskFilter(int offset, int limit, TaskModelFilter taskFilter) {

        GetTaskFilter filter = null;

        // Matches on the id that toString returns. Delegated tasks are open tasks with reassigned
        // set, while the other two kinds set responsible to 0L and differ only in completed.
        if (taskFilter.toString().equals(TaskModelFilter.MY_DELEGATED_TASKS)) {
            filter = new GetTaskFilter()
                        .offset(offset)
                        .limit(limit)
                        .completed(false)
                        .reassigned(true);
        }

        else if (taskFilter.toString().equals(TaskModelFilter.MY_TASKS)) {
            filter = new GetTaskFilter()
                            .responsible(0L)
                            .offset(offset)
                            .limit(limit)
                            .completed(false);
        }

        else if (taskFilter.toString().equals(TaskModelFilter.MY_COMPLETED_TASKS)) {
            filter = new GetTaskFilter()
                        .responsible(0L)
                        .offset(offset)
                        .limit(limit)
                        .completed(true);
        }

        else {
            PodioLog.printError("Task Model", "The given TaskModelFilter is not supported: " + taskFilter);
        }

        if (taskFilter.isOnlyToday()) {
            // Passes the same current moment, from a default-time-zone Calendar, as both ends of
            // the due-date range.
            Date today = Calendar.getInstance().getTime();
            filter.dueDate(today, today);
        }

        // -1 is the filter's unset value, so no space restriction is sent.
        if (taskFilter.getSpaceId() != -1) {
            filter.space(taskFilter.getSpaceId());
        }

        Grouping grouping = taskFilter.getGrouping();
        // Grouping is only sent when one was set.
        if (grouping != null) {
            filter.grouping(grouping);
        }
        return filter;
    }

    /**
     * An error becomes an empty list, the same value an empty page gives. TaskModel's listener
     * therefore reports hasMorePages false and does not advance the page.
     */
    private Request.ErrorListener handleGetFailureResult(final TaskModel.TaskRequestListener<Collection<Task>> listener) {
        return new Request.ErrorListener() {

            @Override
            public boolean onErrorOccured(Throwable cause) {
                // notify network fail
                listener.onFinish(new ArrayList<Task>(0));
                PodioLog.printInfo("NetworkFetcher", Log.getStackTraceString(cause));
                return true;
            }
        };
    }


    private Request.ResultListener<Task[]> handleGetSuccesResult(final TaskModel.TaskRequestListener<Collection<Task>> listener) {
        return new Request.ResultListener<Task[]>() {
            @Override
            public boolean onRequestPerformed(Task[] content) {
                // A null body is treated like an empty page.
                if (content != null) {
                    listener.onFinish(Arrays.asList(content));
                }
                else {
                    listener.onFinish(new ArrayList<Task>(0));
                }
                return true;
            }
        };
    }

    /**
     * The success content is Void and the error path passes null, so the listener receives null
     * either way and runs on both outcomes.
     */
    public void setTaskCompleted(long taskId, boolean isCompleted, final TaskModel.TaskRequestListener<Void> listener) {
        Podio.task.setTaskCompleted(taskId, isCompleted)
                  .withResultListener(new Request.ResultListener<Void>() {

                      @Override
                      public boolean onRequestPerformed(Void content) {
                          listener.onFinish(content);
                          return true;
                      }
                  })
                  .withErrorListener(new Request.ErrorListener() {

                      @Override
                      public boolean onErrorOccured(Throwable cause) {
                          listener.onFinish(null);
                          return true;
                      }
                  });
    }

}
