/*
 * Builds a list screen with an optional fixed header, an optional scrolling header, a switcher
 * between the list and a progress indicator, and empty-state text from subclasses. It keeps both
 * the first visible row and that row's pixel offset across configuration changes. onCreateView
 * wires the views and restores the list's own view state from the bundle. onActivityCreated
 * fetches or creates a retained ListPositionState. onStop records the row and offset only during a
 * configuration change, setListAdapter can scroll a new adapter back to them, and refresh() clears
 * them together with the endless-adapter page state. state is set in onActivityCreated, so the
 * methods reading it expect that callback first.
 */
package com.jalsalio.activity.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.jalsalio.PodioLog;
import com.jalsalio.R;

/**
 * List view fragment with progress indicator and empty list view. Caches and
 * manages scroll view position between orientation states.
 */
public abstract class PodioListFragment extends PodioFragment implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = PodioListFragment.class.getName();

    /*
     * Saving the scroll state between orientation states is not default
     * behaviour. Therefore we use the retained {@link state} object, which
     * persists between fragment recreations.
     */
    private ListPositionState state;
    protected ViewSwitcher mProgressSwitcher;
    protected ListView mListView;

    // key for list view scroll state storage
    private final static String LIST_VIEW_SCROLL_STATE_KEY = "listViewStateKey";

    private LinearLayout mRootContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the layout that contains the list view
        View v = inflater.inflate(R.layout.fra_list, null);
        mRootContainer = (LinearLayout) v.findViewById(R.id.root_container);
        LinearLayout listContainer = (LinearLayout) v.findViewById(R.id.list_container);


        // The fixed header goes in at index 0 of the list container, above the ListView and
        // outside it, so it does not scroll with the rows.
        View notScrollableListHeader = getNotScrollableListHeader();
        if (notScrollableListHeader != null) {
            listContainer.addView(notScrollableListHeader, 0);
        }

        // The layout's list must have the id android.R.id.list, or findViewById returns null and
        // the calls below throw.
        mListView = (ListView) v.findViewById(android.R.id.list);
        // add optional header view if #getScrollableListHeader() returns non-null
        View listHeader = getScrollableListHeader();
        // Passing false makes the header unselectable, but it still occupies position 0 in the
        // positions the list reports, including getFirstVisiblePosition. It is added here, before
        // any setListAdapter call, which older platform versions require.
        if (listHeader != null) {
            mListView.addHeaderView(listHeader, null, false);
        }
        // Both callbacks come to this fragment, and this abstract class leaves onItemClick and
        // onItemLongClick to concrete subclasses.
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        // restore scroll view scroll state
        restoreListViewScrollState(savedInstanceState);

        // progress switcher toggles between the list and the progress indicator
        mProgressSwitcher = (ViewSwitcher) v.findViewById(R.id.list_progress_switcher);

        // set up empty view for list
        View emptyLayout = v.findViewById(R.id.list_empty_layout);
        TextView emptyTitleView = (TextView) emptyLayout.findViewById(R.id.empty_title);
        // A null title from the subclass keeps whatever text the layout defines.
        CharSequence emptyTitle = getEmptyTitle();
        if (emptyTitle != null) {
            emptyTitleView.setText(emptyTitle);
        }

        TextView emptyDescriptionView = (TextView) emptyLayout.findViewById(R.id.empty_description);
        CharSequence emptyDescription = getEmptyDescription();
        if (emptyDescription != null) {
            emptyDescriptionView.setText(emptyDescription);
        }
        // Web URLs in the description become tappable links, whether the text came from the
        // subclass or from the layout.
        Linkify.addLinks(emptyDescriptionView, Linkify.WEB_URLS);
        // The empty layout takes the list's place while the adapter is null or has no items.
        mListView.setEmptyView(emptyLayout);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keyed by this base class's name, so any list fragment reading through the same retain
        // fragment shares one ListPositionState. The key differs from the grid fragment's, so the
        // two kinds do not collide.
        state = (ListPositionState) getRetainFragment().getStateObject(
                PodioListFragment.class.getName());
        // First creation finds nothing under the key, so a state at row 0, offset 0 is created and
        // stored for later lookups.
        if (state == null) {
            state = new ListPositionState();
            getRetainFragment().putStateObject(PodioListFragment.class.getName(), state);
        }
        PodioLog.printInfo(TAG, "onActivityCreated() pos: " + state.getListViewPosition() + " top : "
                + state.getListViewTop());


    }

    protected View getNotScrollableListHeader() {
        return null;
    }


    protected View getScrollableListHeader() {
        return null;
    }


    protected void setListContainerVisibility(int visibility) {
        mRootContainer.setVisibility(visibility);
    }

    /**
     * Restores the ListView's own saved state from the bundle before any adapter is set. Nothing
     * happens on first creation, when the bundle is null.
     */
    private void restoreListViewScrollState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            Parcelable listViewState = savedInstanceState
                    .getParcelable(LIST_VIEW_SCROLL_STATE_KEY);
            if (listViewState != null) {
                mListView.onRestoreInstanceState(listViewState);
            }
        }
    }

    public ListView getListView()
    {
        return mListView;
    }

    protected enum AdapterPostion {
        TOP_ROW, RETAIN_CURRENT_POSITION, RETAIN_ORIENTATION_STATE_POSITION
    }

    /**
     * TOP_ROW only sets the adapter. RETAIN_CURRENT_POSITION captures the current row and offset
     * before the swap and reapplies them. RETAIN_ORIENTATION_STATE_POSITION reapplies the row and
     * offset that onStop cached.
     */
    protected void setListAdapter(ListAdapter adapter, AdapterPostion position) {
        switch (position) {
            case TOP_ROW:
                // TODO remove, provided for completeness
                PodioLog.printInfo(TAG, "TOP_ROW");
                mListView.setAdapter(adapter);
                break;
            case RETAIN_CURRENT_POSITION:
                int index = mListView.getFirstVisiblePosition();
                View v = mListView.getChildAt(0);
                // The first child's top is the pixel offset of the first visible row. It is
                // negative when that row is partly scrolled off, and 0 when the list has no
                // children yet.
                int top = (v == null) ? 0 : v.getTop();
                PodioLog.printInfo(TAG, "RETAIN_CURRENT_POSITION pos: " + index + " top : " + top);
                mListView.setAdapter(adapter);
                // Example: row 7 with top -40 before the swap gives setSelectionFromTop(7, -40),
                // which puts row 7 back 40 pixels above the list's top edge so the view does not
                // jump.
                mListView.setSelectionFromTop(index, top);
                break;
            case RETAIN_ORIENTATION_STATE_POSITION:
                // restore cached last scroll position
                PodioLog.printInfo(TAG,
                        "RETAIN_ORIENTATION_STATE_POSITION pos: " + state.getListViewPosition()
                                + " top : " + state.getListViewTop());

                mListView.setAdapter(adapter);
                // Uses the row and offset cached by onStop, which needs state from
                // onActivityCreated; a fresh state gives row 0 at offset 0.
                mListView.setSelectionFromTop(state.getListViewPosition(), state.getListViewTop());
                break;
        }
    }

    /**
     * Boolean form of the switch: true matches RETAIN_ORIENTATION_STATE_POSITION, and false
     * matches TOP_ROW without the log line.
     */
    protected void setListAdapter(ListAdapter adapter, boolean retainPosition) {
        if (retainPosition) {
            // restore cached last scroll position
            PodioLog.printInfo(TAG,
                    "setListAdapter() pos: " + state.getListViewPosition() + " top : "
                            + state.getListViewTop());

            mListView.setAdapter(adapter);
            mListView.setSelectionFromTop(state.getListViewPosition(), state.getListViewTop());
        } else {
            mListView.setAdapter(adapter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // save list view scroll state, persists fragment recreations due to
        // state retaining
        if (getActivity().isChangingConfigurations()) {
            // Reached only when the activity is stopping in order to be recreated, as on rotation.
            // Example: row 15 with its top at -22 stores 15 and -22 for the next instance.
            int index = mListView.getFirstVisiblePosition();
            View v = mListView.getChildAt(0);
            int top = (v == null) ? 0 : v.getTop();
            state.setListViewPosition(index);
            // The row and offset are saved together so the restore through setSelectionFromTop
            // lands on the same pixel, not just the same row.
            state.setListViewTop(top);
            PodioLog.printInfo(TAG, "onStop() pos: " + state.getListViewPosition() + " top : "
                    + state.getListViewTop());
        }
    }

    protected abstract CharSequence getEmptyDescription();

    protected abstract CharSequence getEmptyTitle();

    public ListAdapter getListAdapter() {
        return mListView.getAdapter();
    }

    public void showListProgressLoader() {
        // display progress indicator instead of empty list view
        // (progressSwitcher will automatically hide the list view)
        mProgressSwitcher.setDisplayedChild(1);
    }

    public void hideListProgressLoader() {
        // display list view instead of progress indicator
        // (progressSwitcher will automatically hide the progress view)
        mProgressSwitcher.setDisplayedChild(0);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // save list view scroll state
        super.onSaveInstanceState(outState);
        // Written under the same key that restoreListViewScrollState reads back in the next
        // onCreateView.
        outState.putParcelable(LIST_VIEW_SCROLL_STATE_KEY, mListView.onSaveInstanceState());
    }

    /**
     * Through ListPositionState.resetListOffsetValues this clears the row, the pixel offset and
     * the page state together.
     */
    @Override
    public void refresh() {
        super.refresh();
        // reset scroll offset
        state.resetListOffsetValues();
    }

    /**
     * Unlike refresh(), this leaves the cached row, offset and page state as they were and only
     * calls the superclass refresh.
     */
    public void refresh(int offsetIndex) {
        super.refresh();
    }

    public ListPositionState getListPositionState() {
        return state;
    }


    /**
     * Adds to PositionState the pixel offset of the first visible row and an
     * EndlessAdapter.PageState, and all of these are reset together by resetListOffsetValues.
     */
    public static class ListPositionState extends PodioGridViewFragment.PositionState {

        private int listViewTop = 0;
        /**
         * Built once per state object with the value 20 and never reassigned; getPageState returns
         * this same field each time.
         */
        private EndlessAdapter.PageState pageState = new EndlessAdapter.PageState(20);

        public ListPositionState() {
            super();

        }

        public int getListViewTop() {
            return listViewTop;
        }

        public void setListViewTop(int listViewTop) {
            this.listViewTop = listViewTop;
        }

        public EndlessAdapter.PageState getPageState() {
            return pageState;
        }

        /**
         * The index goes through the parent setter because positionIndex is private to
         * PositionState. The page state object is kept and reset through resetSqliteTotalLimit
         * rather than replaced.
         */
        @Override
        public void resetListOffsetValues() {
            super.setListViewPosition(0);
            listViewTop = 0;
            pageState.resetSqliteTotalLimit();
        }

        @Override
        public String toString() {
            return "ListPositionState [listViewPosition=" + super.getListViewPosition()
                    + ", listViewTop=" + listViewTop + ", pageState=" + pageState + "]";
        }

    }

}
