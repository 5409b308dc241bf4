/*
 * Loads widget tasks page by page and pushes each result to observers as a TaskModelUpdate tagged
 * with its request type. getNextPage asks the cache first; the cache listener publishes any
 * non-empty hit, then issues a network fetch for the same page. The network listener publishes
 * again, saves non-empty results to the cache and advances the shared TaskModelPageState.
 * Refreshing and marking a task complete go straight to the network, and a completion change
 * triggers a refresh whether it succeeds or fails. Calls are asynchronous, so pageState moves only
 * when a network answer arrives.
 */
package com.jalsalio.mvvm.taskappwidget;

import com.jalsalio.PodioLog;
import com.jalsalio.mvvm.ModelSubject;
import com.jalsalio.sdk.domain.Task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TaskModel extends ModelSubject<TaskModel.TaskModelUpdate> {

    /**
     * Carried by the fetch listeners into each TaskModelUpdate so observers know which request
     * produced it.
     */
    public enum RequestType {
        REFRESH,
        GET_NEXT_PAGE,
        SET_TASK_COMPLETE
    }

    public static final String TAG = "TASK_WIDGET";

    private TaskModelFilter taskModelFilter;
    /**
     * Shared by getNextPage, refresh and both fetch listeners; only network results advance it.
     */
    private TaskModelPageState pageState;
    private TaskNetworkManager network;
    private TaskCacheManager cache;

    public TaskModel(TaskModelFilter taskModelFilter) {
        this.taskModelFilter = taskModelFilter;
        this.pageState = new TaskModelPageState();

        this.network = new TaskNetworkManager();
        this.cache = new TaskCacheManager();
    }

    public void getNextPage() {
        PodioLog.printInfo(TAG, "getting next page with offset: " + pageState.getPageOffset());
        // The cache answers first and its listener chains the network fetch, so one call can
        // notify observers twice for the same page.
        this.cache.getTasks(pageState.getPageOffset(), pageState.getPageLimit(), taskModelFilter,
                new CacheFetchFinishListener(RequestType.GET_NEXT_PAGE));
    }

    /**
     * Fetches from offset 0 every page seen so far, and at least one page.
     * Example: after 3 pages the offset is 60, so 60 tasks are requested in one call.
     */
    public void refreshCurrentFetchedPages() {
        PodioLog.printInfo(TAG, "refreshing page: getPageOffset: " + pageState.getPageOffset());
        // Before any page has loaded the offset is 0, so the limit falls back to one page of 20.
        this.network.getTasks(0, Math.max(pageState.getPageOffset(), pageState.getPageLimit()), taskModelFilter,
                new NetworkFetchFinishListener(RequestType.REFRESH));
    }

    public void setTaskCompleted(long taskId, boolean isCompleted) {
        // The refresh runs on success and on failure alike, because the network layer calls
        // onFinish(null) on error.
        this.network.setTaskCompleted(taskId, isCompleted, new TaskRequestListener<Void>() {

            @Override
            public void onFinish(Void result) {
                refreshCurrentFetchedPages();
            }
        });
    }

    public static class TaskModelUpdate {
        private boolean hasMorePages = true;
        private RequestType requestType;
        private List<Task> result;

        /**
         * Copies the result into a new ArrayList, so later changes to the passed collection do not
         * reach observers; result must not be null.
         */
        public TaskModelUpdate(boolean hasMorePages, RequestType requestType, Collection<Task> result) {
            this.hasMorePages = hasMorePages;
            this.requestType = requestType;
            this.result = new ArrayList<Task>(result);
        }

        public boolean getHasMorePages() {
            return hasMorePages;
        }

        public RequestType getRequestType() {
            return requestType;
        }

        /**
         * Returns the held list, not a copy.
         */
        public Collection<Task> getResult() {
            return result;
        }
    }

    /**
     * Single-result callback shared by the cache, network and completion paths; T is Void for
     * completion requests.
     */
    interface TaskRequestListener<T> {
        public void onFinish(T result);
    }

    private class NetworkFetchFinishListener implements TaskRequestListener<Collection<Task>> {
        private RequestType processingRequest;

        public NetworkFetchFinishListener(RequestType requestType) {
            this.processingRequest = requestType;
        }

        @Override
        public void onFinish(Collection<Task> result) {
            // Ensures the size checks below always have a list to work on.
            if (result == null) {
                result = new ArrayList<Task>(0);
            }

            PodioLog.printInfo(TAG, "network fetch done: notifying VM with " + result.size() + "new tasks");
            // A full page means more may follow: 20 results give true and 19 give false. For a
            // refresh of 60 tasks the same test applies to the whole batch.
            boolean hasMorePages = result.size() >= TaskModelPageState.PAGE_SIZE ? true : false;
            notifyObservers(new TaskModelUpdate(hasMorePages, processingRequest, result));
            if (!result.isEmpty()) {
                // Saved under the offset before it is advanced below, so a GET_NEXT_PAGE result is
                // stored at the offset it was fetched from.
                cache.saveToCache(result, pageState.getPageOffset(), taskModelFilter);
            }

            // A non-empty GET_NEXT_PAGE moves the offset by a page; a refresh moves it past the
            // full pages it loaded, so the next page neither repeats one nor skips ahead.
            if (!result.isEmpty() && !processingRequest.equals(RequestType.REFRESH)) {
                pageState.onPageRequestSuccess();
            }
            // Example: with offset 40 and a refresh returning 60 tasks, 40+20<=60 advances the
            // offset to 60, then 60+20>60 stops. With 45 tasks, 40+20>45 leaves the offset at 40.
            while (processingRequest.equals(RequestType.REFRESH) && pageState.getPageOffset() + pageState.getPageLimit() <= result.size()) {
                pageState.onPageRequestSuccess();
            }
        }
    }

    private class CacheFetchFinishListener implements TaskRequestListener<Collection<Task>> {
        private RequestType processingRequest;

        public CacheFetchFinishListener(RequestType requestType) {
            this.processingRequest = requestType;
        }

        @Override
        public void onFinish(Collection<Task> result) {
            // An empty cache result publishes nothing, so observers then hear only from the
            // network.
            if (!result.isEmpty()) {
                notifyObservers(new TaskModelUpdate(true, processingRequest, result));
                PodioLog.printInfo(TAG, "cache hit: notifying VM with " + result.size() + "new tasks");
            }
            // Reads the offset when the cache answers, not when getNextPage was called; the shown
            // cache answers synchronously, so the two agree unless the page state moved in
            // between.
            network.getTasks(pageState.getPageOffset(), pageState.getPageLimit(), taskModelFilter,
                    new NetworkFetchFinishListener(processingRequest));
        }

    }

}
