/*
 * Loads and pages notifications for one filter through a NotificationsInboxViewModel loader and
 * publishes InboxState snapshots to its listener. Each request (refresh, next page, mark all as
 * read, count check) sets pendingAction and is ignored while another request is pending. The
 * loader answers through onResult, which clears the action on a null result, a count, or a
 * non-cached load. Item states carry the full merged list and whether more pages exist; count
 * states carry only a changed flag.
 */
package com.jalsalio.mvvm.notifications.inbox;

import com.jalsalio.R;
import com.jalsalio.activity.fragments.SwipeListFragment;
import com.jalsalio.activity.fragments.SwipeListFragment.SwipeListPositionState;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.mvvm.BasePresenter;
import com.jalsalio.mvvm.Callback;
import com.jalsalio.sdk.domain.Notifications.InboxCountResult;
import com.jalsalio.sdk.domain.NotificationData;

import java.util.ArrayList;
import java.util.Collection;

public class NotificationInboxViewModel extends BasePresenter<NotificationInboxViewModel.InboxState> implements Callback<NotificationsInboxViewModel.InboxState> {

	public static class InboxState {
		private ArrayList<NotificationItem> items;
		private boolean hasMore;
		// value set to indicate whether the count comparison after an auto refresh was
		// different or not.
		private Boolean countChanged = null;

		/**
		 * countChanged is true exactly when the counts differ; for example, 7 against 5 gives true
		 * and 5 against 5 gives false. items stays null in this state.
		 */
		public InboxState(InboxCountResult count, int previousCount) {
			if (count.getCount() != previousCount) {
				countChanged = true;
			} else {
				countChanged = false;
			}
		}

		public InboxState(Collection<NotificationItem> items, boolean hasMore) {
			this.items = new ArrayList<NotificationItem>(items);
			this.hasMore = hasMore;
		}

		/**
		 * Published after mark all as read with true, which makes the fragment reload.
		 */
		public InboxState(boolean countDelta) {
			countChanged = countDelta;
		}

		public ArrayList<NotificationItem> getItems() {
			return items;
		}

		public boolean isHasMore() {
			return hasMore;
		}

		public Boolean getCountChanged() {
			return countChanged;
		}
	}

	private enum PendingAction {
		GET_NEXT_PAGE, REFRESH, MARK_ALL_AS_READ, COMPARE_LOCAL_INBOX_COUNT
	}

	/**
	 * Starts true so the first getNextPage reaches the loader before any result is known.
	 */
	private boolean hasMore = true;
	private ArrayList<NotificationItem> items;
	private NotificationsInboxViewModel inboxLoader;
	private SwipeListFragment.SwipeListPositionState pagingState;
	private PendingAction pendingAction;
	// saves previous count so we can compare local to remote count
	private Integer previousCount = null;
	/**
	 * Number of items settled by the last non-cached load; a later non-cached page is appended
	 * after only this prefix.
	 */
	private int loadedCount;

	private String emptyTitle;
	private String emptyDescription;

	public NotificationInboxViewModel(NotificationFilter filter) {
		inboxLoader = new NotificationsInboxViewModel(filter);
		inboxLoader.setCallback(this);
		pagingState = new SwipeListPositionState();
		pendingAction = null;
		items = new ArrayList<NotificationItem>();

		// Only ALL_MY_NOTIFICATIONS gets the all-notifications strings; both the unread and at-me
		// filters use the unread strings.
		if (filter == NotificationFilter.ALL_MY_NOTIFICATIONS) {
			emptyTitle = PodioApplication.getAppContext().getString(R.string.list_empty_description_all_notifications);
			emptyDescription = PodioApplication.getAppContext().getString(R.string.list_empty_title_notifications);
		} else {
			emptyTitle = PodioApplication.getAppContext().getString(R.string.list_empty_description_unread_notifications);
			emptyDescription = PodioApplication.getAppContext().getString(R.string.list_empty_title_unread_notifications);
		}
	}

	private ArrayList<NotificationItem> mergeItems(NotificationData[] newItems, boolean replacing) {
		ArrayList<NotificationItem> newVms = new ArrayList<NotificationItem>();
		for (NotificationData notification : newItems) {
			newVms.add(new NotificationItem(notification, inboxLoader));
		}

		// During a refresh, the incoming page replaces the list entirely.
		if (pendingAction == PendingAction.REFRESH) {
			return newVms;
		}

		ArrayList<NotificationItem> existingVms;
		// A cached result is appended to every current item, while a network result is appended
		// after the first loadedCount items. For example, with loadedCount 20, a cached page of 10
		// makes 30 items; a network page of 10 then gives 20 + 10 = 30, not 40.
		if (replacing) {
			existingVms = new ArrayList<NotificationItem>(items);
		} else {
			existingVms = new ArrayList<NotificationItem>(items.subList(0, loadedCount));
		}
		existingVms.addAll(newVms);

		return existingVms;

	}

	// =========================================================================
	//
	// Main methods
	//
	// =========================================================================

	private void applyLoadResult(NotificationsInboxViewModel.InboxState result) {
		NotificationData[] groups = result.getGroups();

		// Mark all as read empties the list; the groups in this result are not used.
		if (pendingAction == PendingAction.MARK_ALL_AS_READ) {
			// mark all as read translates into a refresh
			items = new ArrayList<NotificationItem>();
		} else {
			items = mergeItems(groups, result.isFromCache());
		}
		// A cached result leaves pendingAction set, so a later non-cached result is still handled
		// under the same action (during REFRESH it still replaces the list). loadedCount moves
		// only then.
		if (!result.isFromCache()) {
			pendingAction = null;
			loadedCount = items.size();

		}
		hasMore = result.hasMore();

		publish(new InboxState(items, result.hasMore()));
	}

	private void applyCountUpdate(InboxCountResult count) {
		pendingAction = null;

		// if previous count is null it means that is the first time we call compareLocalInboxCount
		Integer tempCount = previousCount;
		previousCount = count.getCount();
		if (tempCount != null) {
			publish(new InboxState(count, tempCount));
		} else {
			publish(new InboxState(count, count.getCount()));
		}
	}

	/**
	 * Skipped while a request is pending, so the listener is not shown items that the pending
	 * result is about to replace.
	 */
	synchronized public void publishCurrentItems() {
		if (pendingAction == null) {
			publish(new InboxState(items, hasMore));
		}
	}

	public String getEmptyDescription() {
		return emptyDescription;
	}

	public String getEmptyTitle() {
		return emptyTitle;
	}

	public SwipeListPositionState getPagingState() {
		return pagingState;
	}

	public boolean hasItems() {
		return !items.isEmpty();
	}

	synchronized public void markAllAsRead(NotificationFilter currentFilter) {
		if (pendingAction == null) {
			pendingAction = PendingAction.MARK_ALL_AS_READ;

			// A completion is passed only for these two filters; it publishes a changed-count
			// state so the fragment reloads. The unread filter passes null.
			boolean shouldPrefetch = (currentFilter == NotificationFilter.ALL_MY_NOTIFICATIONS || currentFilter == NotificationFilter.AT_ME_NOTIFICATIONS);
			NotificationsInboxViewModel.Completion completion = null;
			if (shouldPrefetch) {
				completion = new NotificationsInboxViewModel.Completion() {

					@Override
					public void onCompleted() {
						publish(new InboxState(true));
					}
				};
			}
			inboxLoader.markAsRead(completion);
		}
	}

	@Override
	public void onResult(NotificationsInboxViewModel.InboxState currentState) {
		// A null result clears the pending action and is forwarded as null, which the fragment
		// treats as the end of paging.
		if (currentState == null) {
			pendingAction = null;
			publish(null);
			return;
		}

		InboxCountResult countState = currentState.getInboxCount();
		if (countState != null) {
			applyCountUpdate(countState);
		} else {
			applyLoadResult(currentState);
		}

	}

	synchronized public void refresh() {
		if (pendingAction == null) {
			// The saved scroll position is reset, since the refreshed list starts again from its
			// first page.
			setPagingState(new SwipeListPositionState());
			pendingAction = PendingAction.REFRESH;
			inboxLoader.refresh();
		}
	}

	synchronized public void removeMarkedItems() {
		if (pendingAction == null) {
			// The loop iterates the old list while removing from a copy. loadedCount shrinks to
			// match, so 10 items with 3 viewed leave 7 items and a loadedCount of 7.
			ArrayList<NotificationItem> newItems = new ArrayList<NotificationItem>(items);
			boolean changed = false;
			for (NotificationItem item : items) {
				if (item.isMarkedViewed()) {
					newItems.remove(item);
					changed = true;
				}
			}

			if (changed) {
				items = newItems;
				loadedCount = items.size();
				publish(new InboxState(items, hasMore));
			}
		}
	}

	public void setPagingState(SwipeListPositionState pagingState) {
		this.pagingState = pagingState;
	}

	synchronized public void getNextPage() {
		if (pendingAction == null) {
			// With no more pages, the current list is republished, which reaches the adapter's
			// onPageLoaded and releases its waiting load. If another action is pending, nothing
			// happens, and that wait ends only on the next published page or the 120-second
			// timeout.
			if (hasMore) {
				pendingAction = PendingAction.GET_NEXT_PAGE;
				inboxLoader.getNextPage();
			} else {
				publishCurrentItems();
			}
		}
	}

	synchronized public void compareLocalInboxCount() {
		if (pendingAction == null) {
			pendingAction = PendingAction.COMPARE_LOCAL_INBOX_COUNT;
			inboxLoader.loadNewCount();
		}
	}
}
