/*
 * Loads inbox pages for one filter and publishes each result as an InboxState through LoaderBase.
 * getNextPage reads the cached page at the current offset and publishes it if non-empty, then
 * always fetches the same page from the network. refresh and markAsRead go straight to the
 * network. NetworkCallback owns the paging state: it restarts paging and clears the cache on a
 * first page, refresh or mark-all, and advances the offset after caching a fetched page.
 */
package com.jalsalio.mvvm.notifications.inbox;

import android.util.Log;

import com.jalsalio.mvvm.LoaderBase;
import com.jalsalio.mvvm.PageCounter;
import com.jalsalio.mvvm.ResultCallback;
import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.domain.NotificationData;
import com.jalsalio.sdk.domain.Notifications;

public class NotificationsInboxViewModel extends LoaderBase<NotificationsInboxViewModel.InboxState> {

    public static final String LOG_TAG = "NOTIFICATIONS_INBOX";
    private PageCounter paging;
    private NotificationFilter filter;
    private NotificationsRepository repository = new NotificationsRepository();
    private NotificationsCache cache = new NotificationsCache();

    public NotificationsInboxViewModel(NotificationFilter filter) {
        this.filter = filter;
        this.paging = new PageCounter();
    }

    public void loadNewCount() {
        repository.loadNewCount(new ResultCallback<Notifications.InboxCountResult>() {
            @Override
            public void onResult(Notifications.InboxCountResult result) {
                // A failed count request publishes null rather than a state.
                if (result == null) {
                    publish(null);
                } else {
                    publish(new InboxState(result));
                }
            }
        });
    }


    public interface Completion {
        void onCompleted();
    }

    private enum FetchAction {REFRESH, GET_NEXT_PAGE, MARK_AS_READ;}

    private class NetworkCallback implements ResultCallback<NotificationData[]> {

        @Override
        public void onResult(NotificationData[] result) {
            // A null result means the request failed: null is published and the completion is not
            // run.
            if (result == null) {
                publish(null);
            } else {
                // Any first page, refresh or mark-all starts paging over and issues a cache clear
                // before the save below, dropping pages of the previous list.
                if (paging.getOffset() == 0 || action == FetchAction.REFRESH || action == FetchAction.MARK_AS_READ) {
                    paging = new PageCounter();
                    cache.clearCache();
                }
                Log.d(LOG_TAG, "network fetch done: notifying VM with " + result.length + " new notification groups");
                // hasMore is true only for a full page: with a page size of 20, 20 groups give
                // true and 7 give false. For mark-all the repository passes an empty array, so an
                // empty list is published.
                publish(new InboxState(result, paging.getPageSize(), false));
                // Only fetched pages are stored and advance the offset; mark-all neither saves nor
                // moves paging past the reset.
                if (action == FetchAction.GET_NEXT_PAGE || action == FetchAction.REFRESH) {
                    cache.saveCache(result, paging.getOffset(), filter);
                    paging.nextPage();
                }
                if (completion != null) {
                    completion.onCompleted();
                }
            }
        }

        private FetchAction action;
        private Completion completion;

        public NetworkCallback(FetchAction action, Completion completion) {
            this.action = action;
            this.completion = completion;
        }
    }

    private class CacheCallback implements ResultCallback<NotificationData[]> {
        @Override
        public void onResult(NotificationData[] result) {

            // Empty or missing cache data publishes nothing, but the network fetch below runs
            // either way. A cache hit is therefore followed by a second publish of the same page
            // from the network.
            if (result != null && result.length != 0) {
                publish(new InboxState(result, paging.getPageSize(), true));
                Log.d(LOG_TAG, "cache hit: notifying VM with " + result.length + " new notification groups");
            }
            repository.loadNotifications(paging.getOffset(), paging.getPageSize(), filter, new NetworkCallback(FetchAction.GET_NEXT_PAGE, null));
        }
    }

    public void markAsRead(Completion completion) {
        repository.markAllRead(new NetworkCallback(FetchAction.MARK_AS_READ, completion));
    }

    public void markViewed(final long notificationId) {
        com.jalsalio.sdk.PodioApi.notification.markNotificationAsViewed(notificationId).withResultListener(new ApiRequest.ResultListener<Void>() {
            @Override
            public boolean onRequestPerformed(Void result) {
               // On success the whole cache is cleared; no error listener is attached to this
               // request.
               cache.clearCache();
                return true;
            }
        });
    }

    public void refresh() {
        repository.loadNotifications(0, paging.getPageSize(), filter, new NetworkCallback(FetchAction.REFRESH, null));
    }

    public void getNextPage() {
        cache.loadCache(paging.getOffset(), filter, new CacheCallback());
    }

    public static class InboxState {
        public NotificationData[] getGroups() {
            return groups;
        }

        private NotificationData[] groups;

        private Notifications.InboxCountResult inboxCount;
        private boolean hasMore;
        private boolean fromCache;

        public InboxState(Notifications.InboxCountResult inboxCount) {
            this.inboxCount = inboxCount;
        }

        public Notifications.InboxCountResult getInboxCount() {
            return inboxCount;
        }

        public boolean hasMore() {
            return hasMore;
        }

        public boolean isFromCache() {
            return fromCache;
        }

        public InboxState(NotificationData[] listFromNetwork, int pageSize, boolean areFromCache) {
            // The count constructor leaves groups null and hasMore false, and this one leaves
            // inboxCount null, so a state carries either a count or a page.
            this.inboxCount = null;
            this.groups = listFromNetwork;
            this.hasMore = listFromNetwork.length == pageSize;
            this.fromCache = areFromCache;
        }
    }
}
