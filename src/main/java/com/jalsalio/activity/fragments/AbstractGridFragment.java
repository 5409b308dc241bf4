package com.jalsalio.activity.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.jalsalio.R;

/**
 * Abstract base class for grid views that encapsulates the state and views
 * common to all grid instances. This class does not manage any data.
 * 
 */
public abstract class AbstractGridFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Chooses how setAdapterWithMode places the grid after a new adapter is set: at the first row,
	 * at the row visible just before the swap, or at the row saved across a configuration change.
	 */
	protected enum ScrollRestoreMode {
		TOP_ROW, RETAIN_CURRENT_POSITION, RETAIN_ORIENTATION_STATE_POSITION
	}

	/**
	 * Holds the first visible grid position. One instance is kept in the store so it survives the
	 * fragment being recreated on rotation.
	 */
	public static class ListPositionState {

		private int position = 0;

		public int getPosition() {
			return position;
		}

		public void reset() {
			position = 0;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public String toString() {
			return "ListPositionState [listViewPosition=" + position + "]";
		}

	}

	private static final String TAG = "com.jalsalio.activity.fragments.m";
	private static final String STATE_KEY = "listViewStateKey";

	// view
	private LinearLayout rootContainer;
	protected ViewSwitcher progressSwitcher;

	protected GridView gridView;

	// This data can be re-used after orientation changes. This object needs to
	// be added to the DataStore in order to retain it across orientation
	// changes.
	private ListPositionState positionState;

	protected abstract CharSequence getEmptyDescription();

	protected abstract CharSequence getEmptyTitle();

	public GridView getGridView() {
		return gridView;
	}

	public ListPositionState getPositionState() {
		return positionState;
	}

	protected View createTopView() {
		return null;
	}

	public void showContent() {
		progressSwitcher.setDisplayedChild(0);
	}

	/**
	 * A null bundle or a missing entry leaves the grid at its default position.
	 */
	private void restoreListState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Restore the grid position saved in onSaveInstanceState()
			Parcelable state = savedInstanceState.getParcelable(STATE_KEY);
			if (state != null) {
				gridView.onRestoreInstanceState(state);
			}
		}
	}

	/**
	 * Calls the base markRefreshed directly, so the saved position is not reset here, unlike this
	 * class's own markRefreshed override.
	 */
	public void restoreDefault(int reason) {
		super.markRefreshed();
	}

	protected void setAdapterWithMode(ListAdapter adapter,
			ScrollRestoreMode restoreMode) {
		switch (restoreMode) {
		case TOP_ROW: {
			Log.v(TAG, "TOP_ROW");

			gridView.setAdapter(adapter);
			break;
		}
		// The top offset of the first child is only logged, because GridView has no
		// setSelectionFromTop. The grid is restored to its row, not to its pixel offset.
		case RETAIN_CURRENT_POSITION: {
			int pos = gridView.getFirstVisiblePosition();
			int top = 0;

			View child = gridView.getChildAt(0);
			if (child != null) {
				top = child.getTop();
			}
			Log.v(TAG, "RETAIN_CURRENT_POSITION pos: " + pos + " top : " + top);

			gridView.setAdapter(adapter);
			gridView.setSelection(pos);
			break;
		}
		// Depends on onActivityCreated having set positionState first; called earlier, this throws
		// a NullPointerException.
		case RETAIN_ORIENTATION_STATE_POSITION: {
			Log.v(TAG, "RETAIN_ORIENTATION_STATE_POSITION pos: "
					+ positionState.getPosition());

			gridView.setAdapter(adapter);
			gridView.setSelection(positionState.getPosition());
			break;
		}
		}
	}

	/**
	 * When restoreCurrentPosition is false, the grid starts at the first row.
	 */
	protected void setAdapterRestoring(ListAdapter adapter,
			boolean restoreCurrentPosition) {
		if (restoreCurrentPosition) {
			Log.v(TAG, "setListAdapter() pos: " + positionState.getPosition());
			gridView.setAdapter(adapter);
			gridView.setSelection(positionState.getPosition());
		} else {
			gridView.setAdapter(adapter);
		}
	}

	protected void setContainerVisibility(int visibility) {
		rootContainer.setVisibility(visibility);
	}

	public void showProgress() {
		progressSwitcher.setDisplayedChild(1);
	}

	public ListAdapter getListAdapter() {
		return gridView.getAdapter();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Check if we have saved state that should be retained across
		// orientation changes and re-instantiate it if we have
		this.positionState = (ListPositionState) getStore().get(
				AbstractGridFragment.class.getName());
		if (this.positionState == null) {
			this.positionState = new ListPositionState();
			getStore().put(AbstractGridFragment.class.getName(),
					this.positionState);
		}

		Log.v(TAG, "onActivityCreated() pos: " + this.positionState.getPosition());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// the root view
		View view = inflater.inflate(R.layout.fra_grid_view, null);
		rootContainer = (LinearLayout) view.findViewById(R.id.root_container);

		// our list view container
		LinearLayout listContainer = (LinearLayout) view
				.findViewById(R.id.list_container);

		// Add the list header, if supported
		View header = createTopView();
		// Index 0 puts the top view above the grid, outside the scrolling area.
		if (header != null) {
			listContainer.addView(header, 0);
		}

		// the actual grid view
		gridView = (GridView) view.findViewById(android.R.id.list);

		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		// Must run after gridView is assigned. Listeners are attached before the saved state is
		// applied.
		restoreListState(savedInstanceState);

		// our switcher that contains some empty view layout and the actual
		// list.
		progressSwitcher = (ViewSwitcher) view
				.findViewById(R.id.list_progress_switcher);

		// our empty container
		View emptyView = view.findViewById(R.id.list_empty_layout);

		TextView emptyTitle = (TextView) emptyView
				.findViewById(R.id.empty_title);
		CharSequence emptyTitleText = getEmptyTitle();
		if (emptyTitleText != null) {
			emptyTitle.setText(emptyTitleText);
		}

		TextView emptyDescription = (TextView) emptyView
				.findViewById(R.id.empty_description);
		CharSequence emptyDescText = getEmptyDescription();
		if (emptyDescText != null) {
			emptyDescription.setText(emptyDescText);
		}
		// Runs even when getEmptyDescription returns null, so layout text in the empty view is
		// still linkified.
		Linkify.addLinks(emptyDescription, Linkify.WEB_URLS);
		gridView.setEmptyView(emptyView);
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save the grid view state.
		outState.putParcelable(STATE_KEY, gridView.onSaveInstanceState());
	}

	@Override
	public void onStop() {
		super.onStop();

		// Only save restorable state when the configuration is changing.
		if (getActivity().isChangingConfigurations()) {
			int pos = gridView.getFirstVisiblePosition();
			this.positionState.setPosition(pos);
			Log.v(TAG, "onStop() pos: " + this.positionState.getPosition());
		}
	}

	/**
	 * A refresh discards the saved position, so the next RETAIN_ORIENTATION_STATE_POSITION restore
	 * starts at row 0.
	 */
	@Override
	public void markRefreshed() {
		super.markRefreshed();
		positionState.reset();
	}

}
