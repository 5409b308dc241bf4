/*
 * Fetches pages of tasks for one filter through TaskNetworkFetcher and publishes each result to
 * LoaderBase listeners, tagged with the action that asked for it. A PageCounter tracks how far
 * paging has gone: getNextPage asks from the current offset, and each non-empty next-page result
 * advances the counter after it is published.
 */
package com.jalsalio.mvvm.tasks.taskappwidget;

import com.jalsalio.mvvm.LoaderBase;
import com.jalsalio.mvvm.PageCounter;
import com.jalsalio.mvvm.ResultCallback;
import com.jalsalio.mvvm.tasks.TaskNetworkFetcher;
import com.jalsalio.sdk.domain.Task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TaskWidgetLoader extends LoaderBase<TaskWidgetLoader.TaskLoadResult> {

    public static final String TASK_WIDGET_TAG = "TASK_WIDGET";
    private PageCounter pager;
    private TaskListFilter filter;
    private TaskNetworkFetcher taskLoader;

    public TaskWidgetLoader(TaskListFilter filter) {
        this.filter = filter;
        this.pager = new PageCounter();
        this.taskLoader = new TaskNetworkFetcher();
    }

    /**
     * Static accessor that lets the inner callback reach the pager of its outer loader.
     */
    static PageCounter getPager(TaskWidgetLoader manager) {
        return manager.pager;
    }

    public void getNextPage() {
        TaskLoadCallback callback = new TaskLoadCallback(TaskLoadAction.GET_NEXT_PAGE);
        taskLoader.fetchList(pager.getOffset(), pager.getPageSize(), this.filter, callback);
    }

    /**
     * Reloads everything fetched so far in one request, from 0 with the current offset as the
     * size. For example, an offset of 40 asks for 40 tasks starting at position 0.
     */
    public void refresh() {
        TaskLoadCallback callback = new TaskLoadCallback(TaskLoadAction.REFRESH);
        taskLoader.fetchList(0, pager.getOffset(), this.filter, callback);
    }

    public static enum TaskLoadAction {
        REFRESH, GET_NEXT_PAGE, SET_TASK_COMPLETE
    }

    private class TaskLoadCallback implements ResultCallback<Collection<Task>> {

        private TaskLoadAction action;

        public TaskLoadCallback(TaskLoadAction action) {
            this.action = action;
        }

        /**
         * A null result is treated as empty. hasMore is true for 20 or more tasks, so 19 tasks
         * give false. Refresh results never move the pager, since they cover pages already
         * counted.
         */
        @Override
        public void onResult(Collection<Task> items) {
            boolean hasMore = false;
            if (items == null) {
                items = new ArrayList<Task>(0);
            }
            // a full page means more tasks may follow
            hasMore = items.size() >= 20 ? true : false;
            publish(new TaskLoadResult(hasMore, action, items));
            if (!items.isEmpty() && !action.equals(TaskLoadAction.REFRESH)) {
                getPager(TaskWidgetLoader.this).nextPage();
            }

        }
    }

    /**
     * Copies the given tasks into its own list when constructed.
     */
    public static class TaskLoadResult {

        private boolean hasMore;
        private TaskLoadAction type;
        private List<Task> items;

        public TaskLoadResult(boolean hasMore, TaskLoadAction action, Collection<Task> items) {
            this.hasMore = hasMore;
            this.type = action;
            this.items = new ArrayList<Task>(items);
        }

        public boolean hasMore() {
            return hasMore;
        }

        public TaskLoadAction getType() {
            return type;
        }

        public Collection<Task> getItems() {
            return items;
        }
    }
}
