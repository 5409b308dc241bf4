/*
 * Base for list screens. It inflates a list layout with an optional top view above the list and an
 * optional non-selectable header inside it. It also sets up an empty view whose texts subclasses
 * supply, a switcher between list and progress, and a swipe-to-refresh control that starts
 * disabled. The first visible row, its pixel offset and the paging state are kept in a
 * SwipeListPositionState stored under this class's name, so a later instance that finds it reuses
 * it. onStop writes that state only during a configuration change, and markRefreshed clears it.
 * The list's own instance state is also saved to and restored from the Bundle.
 */
package com.jalsalio.activity.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.jalsalio.R;

/**
 * Abstract base class for list views that encapsulates the state and views
 * common to all list instances. This class does not manage any data.
 * 
 */
public abstract class SwipeListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	public enum SwipeScrollRestoreMode {
		TOP_ROW, RETAIN_CURRENT_POSITION, RETAIN_ORIENTATION_STATE_POSITION
	}

	/**
	 * Adds the first row's pixel offset and a PageState built with 20 to the grid position state.
	 */
	public static class SwipeListPositionState extends
			AbstractGridFragment.ListPositionState {

		private int scrollTop = 0;
		private EndlessAdapter.PageState pageState = new EndlessAdapter.PageState(
				20);

		@Override
		public void reset() {
			// Clears all three parts: the position, the offset and the page state's total limit.
			super.setPosition(0);
			scrollTop = 0;
			pageState.resetSqliteTotalLimit();
		}

		public int getScrollTop() {
			return scrollTop;
		}

		public EndlessAdapter.PageState getPageState() {
			return pageState;
		}

		public void setScrollTop(int scrollTop) {
			this.scrollTop = scrollTop;
		}

		@Override
		public String toString() {
			return "ListPositionState [listViewPosition=" + super.getPosition()
					+ ", listViewTop=" + scrollTop + ", pageState=" + pageState
					+ "]";
		}

	}

	private static final String TAG = "com.jalsalio.activity.fragments.n";
	private static final String STATE_KEY = "listViewStateKey";

	// view
	private LinearLayout rootContainer;
	protected ViewSwitcher progressSwitcher;

	private View emptyView;
	private TextView emptyTitleView;
	private TextView emptyDescriptionView;

	protected ListView listView;

	/**
	 * Disabled until enableRefresh is called.
	 */
	private SwipeRefreshLayout refreshLayout;

	// This data can be re-used after orientation changes. This object needs to
	// be added to the data store in order to retain it across orientation
	// changes.
	private SwipeListPositionState positionState;

	protected abstract CharSequence getEmptyTitle();

	protected abstract CharSequence getEmptyDescription();

	public SwipeListPositionState getPositionState() {
		return positionState;
	}

	protected View createTopView() {
		return null;
	}

	protected View createHeaderView() {
		return null;
	}

	public void showList() {
		progressSwitcher.setDisplayedChild(0);
	}

	/**
	 * Calls BaseFragment's markRefreshed directly, skipping this class's override, so the saved
	 * position is kept.
	 */
	public void resetAfterStop(int reason) {
		super.markRefreshed();
	}

	/**
	 * A null title leaves the layout's own text in place.
	 */
	protected void applyEmptyTitle() {
		CharSequence emptyTitleText = getEmptyTitle();
		if (emptyTitleText != null) {
			emptyTitleView.setText(emptyTitleText);
		}
	}

	protected void applyEmptyDescription() {
		CharSequence emptyDescText = getEmptyDescription();
		if (emptyDescText != null) {
			emptyDescriptionView.setText(emptyDescText);
		}
	}

	protected void applyEmptyView() {
		listView.setEmptyView(emptyView);
	}

	public int getScrollPosition() {
		return listView.getFirstVisiblePosition();
	}

	private void setupRefresh(View root) {
		refreshLayout = (SwipeRefreshLayout) root
				.findViewById(R.id.swipeToRefresh);
		refreshLayout.setColorSchemeResources(
				R.color.app_field_progressbar_foreground);
		refreshLayout.setEnabled(false);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The listener only hides the refresh indicator; this class starts no loading work
				// on a pull.
				stopRefreshing();
			}
		});
	}

	protected void setAdapterWithMode(ListAdapter adapter,
			SwipeScrollRestoreMode restoreMode) {
		switch (restoreMode) {
		case TOP_ROW: {
			Log.v(TAG, "TOP_ROW");

			listView.setAdapter(adapter);
			break;
		}
		case RETAIN_CURRENT_POSITION: {
			// Position and offset are read before the adapter changes, because setting a new
			// adapter resets the scroll.
			int pos = listView.getFirstVisiblePosition();
			int top = 0;

			// With no rows there is no child and top stays 0. If row 12 is partly scrolled off by
			// 35px, top is -35 and row 12 is restored at -35.
			View child = listView.getChildAt(0);
			if (child != null) {
				top = child.getTop();
			}
			Log.v(TAG, "RETAIN_CURRENT_POSITION pos: " + pos + " top : " + top);

			listView.setAdapter(adapter);
			listView.setSelectionFromTop(pos, top);
			break;
		}
		case RETAIN_ORIENTATION_STATE_POSITION: {
			Log.v(TAG, "RETAIN_ORIENTATION_STATE_POSITION pos: "
					+ positionState.getPosition() + " top : "
					+ positionState.getScrollTop());

			listView.setAdapter(adapter);
			// Uses the values saved by saveCurrentPosition. After a reset both are 0, so the list
			// opens at the top.
			listView.setSelectionFromTop(positionState.getPosition(),
					positionState.getScrollTop());

			break;
		}
		}
	}

	/**
	 * True behaves like RETAIN_ORIENTATION_STATE_POSITION and false like TOP_ROW.
	 */
	protected void setAdapterRestoring(ListAdapter adapter,
			boolean restoreCurrentPosition) {
		if (restoreCurrentPosition) {
			listView.setAdapter(adapter);
			listView.setSelectionFromTop(positionState.getPosition(),
					positionState.getScrollTop());
		} else {
			listView.setAdapter(adapter);
		}
	}

	private void restoreListState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Restore the ListView position saved onSaveInstanceState()
			Parcelable state = savedInstanceState.getParcelable(STATE_KEY);
			if (state != null) {
				listView.onRestoreInstanceState(state);
			}
		}
	}

	protected void setContainerVisibility(int visibility) {
		rootContainer.setVisibility(visibility);
	}

	/**
	 * onActivityCreated reassigns this field from the store, so a value set earlier is replaced.
	 */
	protected void setPositionState(SwipeListPositionState positionState) {
		this.positionState = positionState;
	}

	public void showProgress() {
		progressSwitcher.setDisplayedChild(1);
	}

	public ListAdapter getListAdapter() {
		return listView.getAdapter();
	}

	public ListView getListView() {
		return listView;
	}

	public void enableRefresh() {
		refreshLayout.setEnabled(true);
	}

	public void stopRefreshing() {
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Check if we have saved state that should be retained across
		// orientation changes and re-instantiate it if we have
		this.positionState = (SwipeListPositionState) getStore().get(
				SwipeListFragment.class.getName());
		// On first creation a zeroed state is put into the store so later lookups return this same
		// object.
		if (this.positionState == null) {
			this.positionState = new SwipeListPositionState();
			getStore().put(SwipeListFragment.class.getName(),
					this.positionState);
		}
		Log.v(TAG, "onActivityCreated() pos: " + this.positionState.getPosition()
				+ " top : " + this.positionState.getScrollTop());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// the root view
		View view = inflater.inflate(R.layout.fra_list, container, false);
		rootContainer = (LinearLayout) view.findViewById(R.id.root_container);

		// our list view container
		LinearLayout listContainer = (LinearLayout) view
				.findViewById(R.id.list_container);

		// Add the list header, if supported
		View header = createTopView();
		if (header != null) {
			listContainer.addView(header, 0);
		}

		// the actual list view
		listView = (ListView) view.findViewById(android.R.id.list);
		header = createHeaderView();
		if (header != null) {
			// A header added here is not selectable, and it also counts in list positions such as
			// getFirstVisiblePosition.
			listView.addHeaderView(header, null, false);
		}

		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		// Runs only when a Bundle holding saved list state exists.
		restoreListState(savedInstanceState);

		// our switcher that contains some empty view layout and the actual
		// list.
		progressSwitcher = (ViewSwitcher) view
				.findViewById(R.id.list_progress_switcher);

		// our empty container
		emptyView = view.findViewById(R.id.list_empty_layout);

		emptyTitleView = (TextView) emptyView.findViewById(R.id.empty_title);
		applyEmptyTitle();

		emptyDescriptionView = (TextView) emptyView
				.findViewById(R.id.empty_description);
		applyEmptyDescription();
		// Links are made from the description text present at this point.
		Linkify.addLinks(emptyDescriptionView, Linkify.WEB_URLS);
		applyEmptyView();
		setupRefresh(view);
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save the list view state.
		outState.putParcelable(STATE_KEY, listView.onSaveInstanceState());
	}

	@Override
	public void onStop() {
		super.onStop();

		// Only save restorable state when the configuration is changing.
		if (getActivity().isChangingConfigurations()) {
			// saveCurrentPosition fills and returns the same object, so the field keeps its
			// reference.
			positionState = saveCurrentPosition();
		}
	}

	@Override
	public void markRefreshed() {
		super.markRefreshed();
		// Clears the saved position, so the next restore from saved state goes to the top row.
		positionState.reset();
	}

	public SwipeListPositionState saveCurrentPosition() {
		int pos = listView.getFirstVisiblePosition();
		int top = 0;

		View child = listView.getChildAt(0);
		if (child != null) {
			// Negative when the first row is partly scrolled above the list's top edge.
			top = child.getTop();
		}

		positionState.setPosition(pos);
		positionState.setScrollTop(top);
		Log.v(TAG, "onStop() pos: " + positionState.getPosition() + " top : " + positionState.getScrollTop());
		return (positionState);
	}
}
