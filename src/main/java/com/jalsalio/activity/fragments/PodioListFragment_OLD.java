/*
 * Builds a list screen with an optional fixed header, an optional scrolling header, a switcher
 * between the list and a progress indicator, and empty-state text from subclasses. Scroll position
 * is kept only through the ListView's own view state, which onSaveInstanceState writes to the
 * bundle and onCreateView restores. No retained state object is used. As a result, setListAdapter
 * can preserve only the row and offset the list shows at the moment it is called.
 */
package com.jalsalio.activity.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.jalsalio.R;

public abstract class PodioListFragment_OLD extends PodioFragment implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    protected ViewSwitcher mProgressSwitcher;
    protected ListView mListView;

    private final static String LIST_VIEW_SCROLL_STATE_KEY = "listViewStateKey";

    private LinearLayout mRootContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fra_list, null);
        mRootContainer = (LinearLayout) v.findViewById(R.id.root_container);
        LinearLayout listContainer = (LinearLayout) v.findViewById(R.id.list_container);

        // The fixed header is inserted at index 0 of the container, above the list and outside its
        // scrolling rows.
        View notScrollableListHeader = getNotScrollableListHeader();
        if (notScrollableListHeader != null) {
            listContainer.addView(notScrollableListHeader, 0);
        }


        mListView = (ListView) v.findViewById(android.R.id.list);
        View listHeader = getScrollableListHeader();
        // Added as unselectable and before any adapter is set, and it still counts as position 0
        // in the list's positions.
        if (listHeader != null) {
            mListView.addHeaderView(listHeader, null, false);
        }
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);


        // Nothing is restored on first creation, when the bundle is null.
        restoreListViewScrollState(savedInstanceState);


        // Progress switcher, toggles between the list and the progress
        // indicator
        mProgressSwitcher = (ViewSwitcher) v.findViewById(R.id.list_progress_switcher);



        // Set up empty view for list
        View emptyLayout = v.findViewById(R.id.list_empty_layout);
        TextView emptyTitleView = (TextView) emptyLayout.findViewById(R.id.empty_title);
        CharSequence emptyTitle = getEmptyTitle();
        // A null title keeps the layout's own text, and the same holds for the description below.
        if (emptyTitle != null) {
            emptyTitleView.setText(emptyTitle);
        }

        TextView emptyDescriptionView = (TextView) emptyLayout.findViewById(R.id.empty_description);
        CharSequence emptyDescription = getEmptyDescription();
        if (emptyDescription != null) {
            emptyDescriptionView.setText(emptyDescription);
        }
        // The empty layout replaces the list while the adapter is null or empty; here its
        // description gets no link handling.
        mListView.setEmptyView(emptyLayout);

        return v;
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

    /**
     * With retainPosition true, the first visible row and its pixel offset are read before the
     * swap and reapplied afterwards, so row 5 at top -12 becomes setSelectionFromTop(5, -12). With
     * false the adapter is just set.
     */
    public void setListAdapter(ListAdapter adapter, boolean retainPosition) {
        if (retainPosition) {
            int index = mListView.getFirstVisiblePosition();
            View v = mListView.getChildAt(0);
            // v is null when the list has no children yet, which gives an offset of 0.
            int top = (v == null) ? 0 : v.getTop();

            mListView.setAdapter(adapter);
            mListView.setSelectionFromTop(index, top);
        } else {
            mListView.setAdapter(adapter);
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
        // Written under the key that restoreListViewScrollState reads back when the view is next
        // created.
        outState.putParcelable(LIST_VIEW_SCROLL_STATE_KEY, mListView.onSaveInstanceState());
    }

}
