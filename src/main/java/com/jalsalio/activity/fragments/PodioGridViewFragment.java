/*
 * Builds a grid screen with an optional fixed header, a switcher between the grid and a progress
 * indicator, and empty-state text supplied by subclasses, and keeps the grid's scroll row across
 * configuration changes. onCreateView wires the views and restores the grid's own saved view state
 * from the bundle. onActivityCreated then fetches or creates a PositionState through
 * getRetainFragment(). onStop writes the first visible index into that state only while the
 * activity is changing configuration, and setListAdapter can later scroll a new adapter back to
 * that index. Because state is assigned in onActivityCreated, the adapter-setting modes that read
 * it, refresh() and getListPositionState() expect that callback to have run first.
 */
package com.jalsalio.activity.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.jalsalio.PodioLog;
import com.jalsalio.R;

/**
 * Grid view fragment with progress indicator and empty list view.
 * Caches and manages scroll view position between orientation states.
 */
public abstract class PodioGridViewFragment extends PodioFragment implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = PodioGridViewFragment.class.getName();

    /*
     * Saving the scroll state between orientation states is not default
     * behaviour. Therefore we use the retained {@link state} object, which
     * persists between fragment recreations.
     */
    private PositionState state;
    protected ViewSwitcher mProgressSwitcher;
    protected GridView mGridView;

    // key for list view scroll state storage
    private final static String LIST_VIEW_SCROLL_STATE_KEY = "listViewStateKey";

    private LinearLayout mRootContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the layout that contains the list view
        View v = inflater.inflate(R.layout.fra_grid_view, null);
        mRootContainer = (LinearLayout) v.findViewById(R.id.root_container);
        LinearLayout listContainer = (LinearLayout) v.findViewById(R.id.list_container);

        // A subclass header goes in at index 0 of the list container, so it sits above the grid,
        // outside it, and does not scroll with the grid's items.
        View notScrollableListHeader = getNotScrollableListHeader();
        if (notScrollableListHeader != null) {
            listContainer.addView(notScrollableListHeader, 0);
        }

        // The layout's grid must carry the id android.R.id.list; otherwise findViewById returns
        // null and the listener calls below throw.
        mGridView = (GridView) v.findViewById(android.R.id.list);

        // Both click callbacks come to this fragment, and since this abstract class does not
        // implement them, each concrete subclass must supply onItemClick and onItemLongClick.
        mGridView.setOnItemClickListener(this);
        mGridView.setOnItemLongClickListener(this);

        // restore scroll view scroll state
        restoreListViewScrollState(savedInstanceState);

        // progress switcher toggles between the list and the progress indicator
        mProgressSwitcher = (ViewSwitcher) v.findViewById(R.id.list_progress_switcher);

        // set up empty view for list
        View emptyLayout = v.findViewById(R.id.list_empty_layout);
        // When a subclass returns null, the text from the layout stays in place.
        TextView emptyTitleView = (TextView) emptyLayout.findViewById(R.id.empty_title);
        CharSequence emptyTitle = getEmptyTitle();
        if (emptyTitle != null) {
            emptyTitleView.setText(emptyTitle);
        }

        TextView emptyDescriptionView = (TextView) emptyLayout.findViewById(R.id.empty_description);
        CharSequence emptyDescription = getEmptyDescription();
        if (emptyDescription != null) {
            emptyDescriptionView.setText(emptyDescription);
        }
        // Any web URLs in the description become tappable links, whether the text came from the
        // subclass or from the layout.
        Linkify.addLinks(emptyDescriptionView, Linkify.WEB_URLS);
        // The grid shows emptyLayout in its place while the adapter is null or has no items.
        mGridView.setEmptyView(emptyLayout);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The lookup key is this base class's name rather than the concrete subclass's, so any
        // grid fragment reading through the same retain fragment gets the same PositionState.
        state = (PositionState) getRetainFragment().getStateObject(
                PodioGridViewFragment.class.getName());
        // On first creation nothing is stored under the key yet, so a new state starting at
        // position 0 is created and put back under that key for later lookups.
        if(state == null){
            state = new PositionState();
            getRetainFragment().putStateObject(PodioGridViewFragment.class.getName(), state);
        }
        PodioLog.printInfo(TAG, "onActivityCreated() pos: " + state.getListViewPosition());

    }

    protected View getNotScrollableListHeader() {
        return null;
    }

    protected void setListContainerVisibility(int visibility) {
        mRootContainer.setVisibility(visibility);
    }

    /**
     * Only the grid's own view state, written by onSaveInstanceState, is restored here, and it
     * runs before any adapter has been set.
     */
    private void restoreListViewScrollState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            Parcelable listViewState = savedInstanceState
                    .getParcelable(LIST_VIEW_SCROLL_STATE_KEY);
            if (listViewState != null) {
                mGridView.onRestoreInstanceState(listViewState);
            }
        }
    }

    public GridView getGridView()
    {
        return mGridView;
    }

    protected enum AdapterPostion {
        TOP_ROW, RETAIN_CURRENT_POSITION, RETAIN_ORIENTATION_STATE_POSITION
    }

    /**
     * TOP_ROW only sets the adapter. RETAIN_CURRENT_POSITION reads the first visible index before
     * the swap and reselects it afterwards. RETAIN_ORIENTATION_STATE_POSITION reselects the index
     * that onStop cached in state.
     */
    protected void setListAdapter(ListAdapter adapter, AdapterPostion position) {
        switch (position) {
            case TOP_ROW:
                // TODO remove, provided for completeness
                PodioLog.printInfo(TAG, "TOP_ROW");
                mGridView.setAdapter(adapter);
                break;
            case RETAIN_CURRENT_POSITION:
                int index = mGridView.getFirstVisiblePosition();
                View v = mGridView.getChildAt(0);
                int top = (v == null) ? 0 : v.getTop();
                PodioLog.printInfo(TAG, "RETAIN_CURRENT_POSITION pos: " + index + " top : " + top);
                mGridView.setAdapter(adapter);
                // Example: if item 12 was first visible before the swap, setSelection(12) brings
                // item 12 back to the top of the grid. The grid is aligned to that item, not to
                // its earlier pixel offset.
                mGridView.setSelection(index);
                break;
            case RETAIN_ORIENTATION_STATE_POSITION:
                // restore cached last scroll position
                PodioLog.printInfo(TAG,
                        "RETAIN_ORIENTATION_STATE_POSITION pos: " + state.getListViewPosition());
                mGridView.setAdapter(adapter);
                // Reads state, so this case needs onActivityCreated to have run first; with a
                // freshly created state the position is 0.
                mGridView.setSelection(state.getListViewPosition());
                break;
        }

    }

    /**
     * Boolean form of the switch above: true behaves like RETAIN_ORIENTATION_STATE_POSITION, and
     * false like TOP_ROW without its log line.
     */
    protected void setListAdapter(ListAdapter adapter, boolean retainPosition) {
        if (retainPosition) {
            // restore cached last scroll position
            PodioLog.printInfo(TAG, "setListAdapter() pos: " + state.getListViewPosition());
            mGridView.setAdapter(adapter);
            mGridView.setSelection(state.getListViewPosition());
        } else {
            mGridView.setAdapter(adapter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // save list view scroll state, persists fragment recreations due to
        // state retaining
        if (getActivity().isChangingConfigurations()) {
            // Reached only while the activity is stopping in order to be recreated, as on
            // rotation; a normal stop leaves the cached index unchanged. Example: first visible
            // item 30 at rotation stores 30, which the next instance's setListAdapter(adapter,
            // true) reselects.
            int index = mGridView.getFirstVisiblePosition();
            state.setListViewPosition(index);
            PodioLog.printInfo(TAG, "onStop() pos: " + state.getListViewPosition());
        }
    }

    protected abstract CharSequence getEmptyDescription();

    protected abstract CharSequence getEmptyTitle();

    public ListAdapter getListAdapter() {
        return mGridView.getAdapter();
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
        // Stores the grid's own Parcelable state under LIST_VIEW_SCROLL_STATE_KEY, which
        // restoreListViewScrollState reads back in the next onCreateView.
        outState.putParcelable(LIST_VIEW_SCROLL_STATE_KEY, mGridView.onSaveInstanceState());
    }

    /**
     * The cached index is cleared after the superclass refresh, so a later retain-position adapter
     * set starts again at item 0.
     */
    @Override
    public void refresh() {
        super.refresh();
        // reset scroll offset
        state.resetListOffsetValues();
    }

    /**
     * Unlike refresh(), this keeps the cached scroll index and only calls the superclass refresh.
     */
    public void refresh(int offsetIndex) {
        super.refresh();
    }

    public PositionState getListPositionState() {
        return state;
    }

    /**
     * Mutable holder for a single item index. It is kept in the store from getRetainFragment()
     * rather than in a Bundle, so any instance reading the same key sees it.
     */
    public static class PositionState {

        private int positionIndex = 0;

        public PositionState() {
        }

        public int getListViewPosition() {
            return positionIndex;
        }

        public void setListViewPosition(int position) {
            this.positionIndex = position;
        }

        /**
         * Puts the index back to 0; ListPositionState overrides this to also clear its pixel
         * offset and page state.
         */
        public void resetListOffsetValues() {
            positionIndex = 0;
        }

        @Override
        public String toString() {
            return "ListPositionState [listViewPosition=" + positionIndex + "]";
        }
    }

}
