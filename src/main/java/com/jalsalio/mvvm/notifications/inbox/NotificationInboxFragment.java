/*
 * Shows the inbox list for the selected filter and relays data between the view model and the
 * endless adapter. onActivityCreated gets the InboxTabs from the fragment store, creating it once,
 * and takes its selected model; onResume subscribes and loads, and onPause unsubscribes. Published
 * states arrive in onDataChanged. A null state ends paging, a count-only state reloads when the
 * count changed, and an item state goes to the adapter. Switching filters saves the old model's
 * scroll position and rebuilds the adapter for the new model.
 */
package com.jalsalio.mvvm.notifications.inbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import analytics2.ContentEvents;
import analytics2.NotificationEvents;

import com.jalsalio.R;
import com.jalsalio.activity.fragments.SwipeListFragment;
import com.jalsalio.mvvm.DataListener;

public class NotificationInboxFragment extends SwipeListFragment implements DataListener<NotificationInboxViewModel.InboxState>, InboxTabsView.Listener {

	final private static String TAG3 = "com.jalsalio.mvvm.notifications.inbox.f";

	private InboxEndlessAdapter inboxAdapter;
	private NotificationInboxViewModel viewModel;
	private InboxTabsView filterController;

	/**
	 * With the field cleared, the next showPage builds a fresh InboxEndlessAdapter bound to the
	 * current view model.
	 */
	private void clearAdapter() {
		inboxAdapter = null;
		setAdapterRestoring(null, false);
	}

	private void showPage(NotificationInboxViewModel.InboxState result) {
		if (inboxAdapter == null) {
			// The model's saved paging state is handed to the list before the adapter is attached
			// in restoring mode, so each model keeps its own scroll position.
			inboxAdapter = new InboxEndlessAdapter(getActivity(), viewModel);
			super.setPositionState(viewModel.getPagingState());
			setAdapterRestoring(inboxAdapter, true);
		}

		inboxAdapter.onPageLoaded(result);
	}

	private void loadPage() {
		// With items in memory, the list is shown at once and refreshed behind it; with none, a
		// progress view stays up until the refresh publishes. The unread filter first drops items
		// already marked viewed.
		if (viewModel.hasItems()) {
			viewModel.publishCurrentItems();
			if (filterController.getFilter() == NotificationFilter.MY_UNREAD_NOTIFICATIONS) {
				viewModel.removeMarkedItems();
			}

		} else {
			showProgress();
		}
		viewModel.refresh();
	}

	public static NotificationInboxFragment newInstance() {
		return new NotificationInboxFragment();
	}

	@Override
	public void markRefreshed() {
		super.markRefreshed();
		showProgress();
		viewModel.refresh();
	}

	@Override
	protected CharSequence getEmptyTitle() {
		// The view model's title and description are requested in swapped order, matching the
		// swapped strings in the view model.
		return viewModel == null ? null : viewModel.getEmptyDescription();
	}

	@Override
	protected CharSequence getEmptyDescription() {
		return viewModel == null ? null : viewModel.getEmptyTitle();
	}

	@Override
	public void onFilterChanged(NotificationInboxViewModel viewModel) {

		// The old model's position must be saved and its listener removed before the field is
		// replaced. The position state is reset so the new list does not inherit the old offset.
		this.viewModel.setPagingState(saveCurrentPosition());
		super.setPositionState(new SwipeListFragment.SwipeListPositionState());
		this.viewModel.removeListener();
		this.viewModel = viewModel;
		viewModel.addListener(this);

		filterController.startPushService();
		clearAdapter();

		applyEmptyDescription();
		applyEmptyTitle();
		applyEmptyView();

		loadPage();
		refreshOptionsMenu();
	}

	@Override
	public void stopRefreshing() {
		showProgress();
		viewModel.refresh();
		super.stopRefreshing();
	}

	@Override
	public void onDataChanged(NotificationInboxViewModel.InboxState result) {
		showList();

		final boolean isAppending = result == null;

		// A null result sets the adapter's end flag, so the pending row goes blank, and
		// onPageLoaded(null) releases any background load waiting on the semaphore. Any non-null
		// result clears the flag again.
		if (inboxAdapter != null) {

			inboxAdapter.setReachedEnd(isAppending);
			if (result == null) {
				inboxAdapter.onPageLoaded(null);
			}
		}
		if (isAppending) {
			return;
		}

		// Count states carry no items. A changed count, such as 12 before and 13 now, or a
		// mark-all-read completion, reloads the list; an unchanged count leaves it as it is.
		if (result.getCountChanged() != null) {
			if (result.getCountChanged()) {
				showProgress();
				viewModel.refresh();
			}
			return;
		}

		showPage(result);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The InboxTabs is reused from the store when present, so a recreated fragment gets the
		// same view models and selection.
		InboxTabs tabAdapter = (InboxTabs) getStore().get(InboxTabs.class.getName());
		if (tabAdapter == null) {
			tabAdapter = new InboxTabs(getContext());
			getStore().put(InboxTabs.class.getName(), tabAdapter);
		}

		filterController = new InboxTabsView(getActivity(), tabAdapter, this);
		viewModel = tabAdapter.getSelectedViewModel();

		applyEmptyDescription();
		applyEmptyTitle();

		setHasOptionsMenu(true);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.actionbar_notifications_list, menu);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		enableRefresh();

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContentEvents.logSelectContent(ContentEvents.ContentType.notification);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The view model ignores this request while another of its actions is pending.
		case R.id.actionbar_mark_read:
			viewModel.markAllAsRead(filterController.getFilter());
			NotificationEvents.logMarkAllRead();
			return true;
		// Reuses stopRefreshing, which shows progress and asks for a reload before ending the
		// swipe indicator.
		case R.id.actionbar_refresh:
			stopRefreshing();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// States published while paused are not delivered; onResume reloads to catch up.
		viewModel.removeListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		viewModel.addListener(this);
		filterController.startPushService();

		if (inboxAdapter != null) {
			// Re-enables the loading row in case a null result ended paging before the pause.
			inboxAdapter.setReachedEnd(false);
		}

		loadPage();

	}

	@Override
	public void onStop() {
		super.onStop();
		// The position is kept in the view model, so showPage restores it the next time it builds
		// an adapter for this model.
		viewModel.setPagingState(saveCurrentPosition());
	}
}
