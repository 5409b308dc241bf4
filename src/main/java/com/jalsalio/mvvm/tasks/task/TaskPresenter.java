/*
 * Loads, saves and deletes one task id by combining the cache and network fetchers, then publishes
 * the outcomes as events to its listeners. loadFromCache publishes any cached copy first and then
 * always chains into refresh. Successful network results are written back to the cache before they
 * are published, and a successful delete also removes the cache entry.
 */
package com.jalsalio.mvvm.tasks.task;

import com.jalsalio.mvvm.Event;
import com.jalsalio.mvvm.LoaderBase;
import com.jalsalio.mvvm.ResultCallback;
import com.jalsalio.mvvm.tasks.TaskCacheFetcher;
import com.jalsalio.mvvm.tasks.TaskNetworkFetcher;
import com.jalsalio.sdk.domain.Task;

public class TaskPresenter extends LoaderBase<Event> implements TaskContract {

    // request models
    private TaskNetworkFetcher networkFetcher;
    private TaskCacheFetcher cacheFetcher;

    private long taskId;

    public TaskPresenter(long taskId) {
        super();

        networkFetcher = new TaskNetworkFetcher();
        cacheFetcher = new TaskCacheFetcher();
        this.taskId = taskId;
    }

    /**
     * On a cache hit, listeners get two TaskLoadedEvents: the cached one and then the network one.
     * On a miss they get only the network one.
     */
    @Override
    public void loadFromCache() {
        cacheFetcher.load(taskId, new ResultCallback<Task>() {

            @Override
            public void onResult(Task task) {
                if (task != null) {
                    publish(new TaskLoadedEvent(task, true));
                }

                refresh();
            }
        });
    }


    @Override
    public void refresh() {
        networkFetcher.fetch(taskId, new ResultCallback<Task>() {

            @Override
            public void onResult(Task task) {
                if (task != null) {
                    cacheFetcher.save(task);
                }

                // A failed fetch publishes a null task with success false, so listeners must check
                // isSuccess before calling getTask.
                publish(new TaskLoadedEvent(task, task != null));
                }
            });
    }

    @Override
    public void save(Task.TaskDraft taskDraft) {
        // With taskId -1 the fetcher creates a new task. The presenter's stored id is not updated
        // from the result, so later calls still use -1.
        networkFetcher.save(taskId, taskDraft, new ResultCallback<Task>() {

            @Override
            public void onResult(Task task) {
                if (task != null) {
                    cacheFetcher.save(task);
                }
                publish(new TaskLoadedEvent(task, task != null));
            }
        });
    }

    @Override
    public void delete() {
        networkFetcher.delete(taskId, new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean success) {
                // The cached copy is removed only after the server confirms the delete; on failure
                // the cache is left as it was.
                if (success) {
                    cacheFetcher.delete(taskId);
                }
                publish(new TaskDeletedEvent(success));
            }
        });
    }

    /**
     * Carries the loaded task, or null, together with the success flag given to Event under type
     * TASK.
     */
    public static class TaskLoadedEvent extends Event {

        private Task task;

        public TaskLoadedEvent(Task task, boolean success) {
            super(Type.TASK, success);
            this.task = task;
        }

        public Task getTask() {
            return task;
        }
    }

    public static class TaskDeletedEvent extends Event {

        public TaskDeletedEvent(boolean success) {
            super(Type.DELETED, success);
        }
    }
}
