package com.jalsalio.mvvm.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.jalsalio.PodioLog;
import com.jalsalio.R;
import com.jalsalio.activity.fragments.PodioFragment;
import com.jalsalio.activity.fragments.PodioListFragment;
import com.jalsalio.mvvm.ViewModelObserver;
import com.jalsalio.mvvm.calendar.CalendarListViewModel.CalendarViewModelUpdate;

public class CalendarListFragment extends PodioFragment implements ViewModelObserver<CalendarViewModelUpdate> {

	private static final String TAG = CalendarListFragment.class.getName();

	private CalendarListViewModel viewModel;
	private ListView listView;

	private CalendarListAdapter calendarAdapter;
	private CompositeScrollListener compositeListener;
	private View mainLayout;

	/**
	 * Listener for different types of ListView callbacks. Required to allow for multiple listeners to be set for a
	 * ListView.
	 */
	public static class CompositeScrollListener implements AbsListView.OnScrollListener {

		private OnTodayRowVisibleDetector onTodayRowVisibleDetector;
		private OnListEndDetector onListEndDetector;

		public CompositeScrollListener(OnTodayRowVisibleDetector onTodayRowVisibleDetector, OnListEndDetector onListEndDetector) {
			this.onTodayRowVisibleDetector = onTodayRowVisibleDetector;
			this.onListEndDetector = onListEndDetector;
		}

		public OnTodayRowVisibleDetector getOnTodayRowVisibleDetector() {
			return onTodayRowVisibleDetector;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Both detectors get every callback, always in this order; neither may be null.
			onTodayRowVisibleDetector.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			onListEndDetector.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			onTodayRowVisibleDetector.onScrollStateChanged(view, scrollState);
			onListEndDetector.onScrollStateChanged(view, scrollState);
		}
	}

	public static CalendarListFragment newInstance() {
		return new CalendarListFragment();
	}

	/**
	 * Method to create the viewModel that should show a calendar.
	 * 
	 * @param spaceId
	 *            the space to show, or 0 or less for all spaces
	 * @return calendarViewModel
	 */
	private CalendarListViewModel createCalendarViewModel(int spaceId) {
		return (spaceId > 0) ? new CalendarListViewModel(spaceId) : new CalendarListViewModel();
	}

	/**
	 * Initializes default list with adapter and scroll listeners.
	 * 
	 * @param update
	 *            Representing a viewModel update
	 */
	private void initList(CalendarViewModelUpdate update) {
		findViewById(R.id.progress_wheel).setVisibility(View.GONE);
		calendarAdapter = new CalendarListAdapter(this, viewModel, update.getViewModelRowsUpdate(),
				update.getIndexOfTodayRow(), update.getIndexOfLastTodayRow());
		listView.setAdapter(calendarAdapter);
		listView.setSelection(update.getIndexOfTodayRow());
		// Initialize scroll listener
		compositeListener = new CompositeScrollListener(
				new OnTodayRowVisibleDetector(mainLayout.findViewById(R.id.sticky_top),
						mainLayout.findViewById(R.id.sticky_bottom)), new OnListEndDetector(calendarAdapter));
		listView.setOnScrollListener(compositeListener);
	}

	/**
	 * Clears the list and reloads the current pages.
	 * 
	 */
	private void invokeRefresh() {
		findViewById(R.id.progress_wheel).setVisibility(View.VISIBLE);
		// Clears the sticky today state so it does not show stale visibility while the list is
		// empty and reloading.
		if (compositeListener != null) {
			compositeListener.getOnTodayRowVisibleDetector().resetVisible();
		}
		calendarAdapter = null;
		listView.setAdapter(null);
		// The adapter is dropped before the reload so the next update goes through initList and
		// rebuilds the list and its scroll listener.
		viewModel.refeshCurrentPages();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request code 987 triggers a reload.
		if ((resultCode == Activity.RESULT_OK) && (requestCode == 987)) {
			invokeRefresh();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		PodioLog.printInfo(TAG, "onActivityCreated");
		// Create/Get view model
		viewModel = (CalendarListViewModel) getRetainFragment().getStateObject(CalendarListViewModel.class.getName());
		// A view model held by the retain fragment survives recreation; only when none is stored
		// is a new one created and the first pages requested in both directions.
		if (viewModel == null) {
			// A missing "space_id" extra gives 0, which createCalendarViewModel treats as all
			// spaces.
			viewModel = createCalendarViewModel(getActivity().getIntent().getIntExtra(
					"space_id", 0));
			viewModel.registerObserver(this);
			viewModel.requestPage(TimeDirection.BOTH);
			getRetainFragment().putStateObject(CalendarListViewModel.class.getName(), viewModel);
		} else {
			viewModel.registerObserver(this);
			// Asks the retained view model to resend its last update so that the new views get
			// filled, since the fragment's adapter starts out null.
			viewModel.getLastCalendarViewModelUpdate();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		PodioLog.printInfo(TAG, "onCreateView()");
		mainLayout = inflater.inflate(R.layout.fra_calendar_list, null);
		listView = (ListView) mainLayout.findViewById(android.R.id.list);
		return mainLayout;
	}

	@Override
	public void onPause() {
		super.onPause();
		PodioLog.printInfo(TAG, "onPause()");
		// Saves both the first visible row and its pixel offset so that setSelectionFromTop can
		// later restore the exact position, not just the row.
		int index = listView.getFirstVisiblePosition();
		View childView = listView.getChildAt(0);
		// With no child views (an empty list), the offset falls back to 0.
		int top = (childView != null) ? childView.getTop() : 0;
		viewModel.setCurrentScrollPosition(index, top);
		// The observer is removed while paused and added again in onResume, so updates arriving in
		// between are not delivered to this fragment.
		viewModel.unRegisterObserver(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		PodioLog.printInfo(TAG, "onResume()");
		viewModel.registerObserver(this);
		// Refresh if needed
		if (viewModel.hasCalendarPrioritySettingsChanged()) {
			invokeRefresh();
		}
		// Refresh if the time zone has changed
		if (viewModel.hasTimeZoneChanged()) {
			invokeRefresh();
		}
	}

	@Override
	public void onViewModelChanged(CalendarViewModelUpdate update) {
		// Order matters: updateStickyTodayView reads compositeListener, which initList creates on
		// the first update, so the adapter must be handled first.
		updateCalendarAdapter(update);
		updateStickyTodayView(update);
	}

	/**
	 * Restores the scroll position based on update.
	 * 
	 * @param update
	 *            Representing a viewModel update
	 */
	private void setScrollPosition(final CalendarViewModelUpdate update) {
		PodioListFragment.ListPositionState retainedScroll = update.getLastRetainedScrollPosition();
		// Specific scroll position stored
		if (retainedScroll != null) {
			listView.setSelectionFromTop(retainedScroll.getListViewPosition(), retainedScroll.getListViewTop());
		} else if (update.getShouldUpdateScrollPosition()) {
			// New scroll offset
			int offSet = update.getScrollPositionOffset();
			// Set to specific offset position
			if (offSet != 0) {
				listView.setSelection(offSet);
			} else {
				// Set to indexOfToday
				listView.setSelection(update.getIndexOfTodayRow());
			}
		}
	}

	/**
	 * Updates the calendar adapter with the new data, or initializes the list on the first update.
	 * 
	 * @param update
	 *            Representing a viewModel update
	 */
	private void updateCalendarAdapter(final CalendarViewModelUpdate update) {
		if (calendarAdapter != null) {
			// Set the new data set
			calendarAdapter.setDataSet(update.getViewModelRowsUpdate(), update.getIndexOfTodayRow(),
					update.getIndexOfLastTodayRow());
			// Update the adapter
			calendarAdapter.notifyDataSetChanged();
			// Restore scroll position on view
			setScrollPosition(update);
		} else {
			// Initialize the adapter
			initList(update);
		}
	}

	/**
	 * Updates the today view based on update.
	 * 
	 * @param update
	 *            Representing a viewModel update
	 */
	private void updateStickyTodayView(final CalendarViewModelUpdate update) {
		// Set indexOfToday and a click listener for it
		compositeListener.getOnTodayRowVisibleDetector().setIndexOfToday(update.getIndexOfTodayRow(),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						listView.setSelection(update.getIndexOfTodayRow());
						compositeListener.getOnTodayRowVisibleDetector().resetVisible();
					}
				});
	}

}
