/*
 * Shows the user's organizations, each with its workspaces, in an expandable list, and offers a
 * search box that swaps in a flat, filtered list of all workspaces. The intent's data URI is
 * loaded through a CursorLoader, and the cached JSON row is parsed into organizations. While no
 * initial refresh has been launched, a network fetch follows, and its result is written back to
 * that URI. In both cases ProcessSpacesAndDisplayTask sorts the spaces off the main thread, then
 * installs both adapters on it. Search text, the visible list and the launching intent action live
 * in OrgsExpandableState, held by the retain fragment so they survive recreation; the action
 * decides what a click on a workspace does.
 */
package com.jalsalio.activity.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.jalsalio.R;
import com.jalsalio.activity.adapters.OrgsExandableListAdapter;
import com.jalsalio.activity.adapters.SpaceFilterListAdapter;
import com.jalsalio.activity.adapters.filters.SpaceFilter;
import com.jalsalio.activity.builders.ActivityIntentBuilder;
import com.jalsalio.pojos.ISpaceItemFilter;
import com.jalsalio.pojos.OrganizationState;
import com.jalsalio.pojos.SpaceItemFilter;
import com.jalsalio.pojos.SpaceItemGrantFilter;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.SuperPodio;
import com.jalsalio.sdk.domain.Organization;
import com.jalsalio.sdk.domain.Space;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as its own loader callback, list click listener and search-bar TextWatcher, so every UI
 * event in this screen comes back to these methods.
 */
public class OrgsExpandableListFragment extends PodioFragment implements LoaderManager.LoaderCallbacks<Cursor>, ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnChildClickListener, TextWatcher, AdapterView.OnItemClickListener {
    /**
     * The only loader this fragment starts; the id is passed to initLoader and ignored in
     * onCreateLoader.
     */
    private static final int PODIO_GRANTS_LIST_CURSOR_LOADER = 0;
    /**
     * Bundle key under which the ExpandableListView's own saved state is written in
     * onSaveInstanceState and read back in restoreListViewScrollState.
     */
    private static final String LIST_VIEW_SCROLL_STATE_KEY = "listViewStateKey";

    /**
     * Child 1 is shown while loading (showListProgressLoader) and child 0 once content is ready
     * (hideListProgressLoader).
     */
    protected ViewSwitcher mProgressSwitcher;
    /**
     * Child 0 holds the expandable organization list and child 1 the flat search list;
     * afterTextChanged picks child 1 whenever the search bar has text.
     */
    private ViewSwitcher mListSwitcher;
    protected ExpandableListView mListView;

    private EditText mSearchBar;
    private ListView mFilterList;

    private LoaderManager mLoaderManager;
    /**
     * Rebuilt from scratch each time ProcessSpacesAndDisplayTask finishes; stays null until the
     * first run completes.
     */
    private OrgsExandableListAdapter mAdapter;
    /**
     * Null until the first task completes, which afterTextChanged relies on to ignore typing
     * before any data exists.
     */
    private SpaceFilter mSpaceFilter;
    private SpaceFilterListAdapter mSpaceFilterAdapter;

    /**
     * Fetched from the retain fragment in onActivityCreated, so it is null before that call and is
     * shared across fragment recreations.
     */
    private OrgsExpandableState mOrgExpandableState;

    /**
     * Orders search entries by name, ignoring case with the default locale, e.g. "beta" after
     * "Alpha".
     */
    public class AllSpaceItemFilterComparator implements Comparator<ISpaceItemFilter> {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(ISpaceItemFilter lhs, ISpaceItemFilter rhs) {
            // all spaces are ordered alphabetically
            return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
        }
    }

    /**
     * Puts the employee network space first and sorts the rest by name, ignoring case; e.g. Zeta,
     * alpha, employee network sorts to employee network, alpha, Zeta.
     */
    public class AllSpaceComparator implements Comparator<Space> {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(Space lhs, Space rhs) {
            return lhs.getType() == Space.Type.emp_network ? -1 : rhs.getType() ==
                    Space.Type.emp_network ? 1 : lhs.getName()
                    .toLowerCase()
                    .compareTo(rhs.getName().toLowerCase());
        }
    }

    /**
     * Orders the employee network first, then top spaces, then the rest, each group by name
     * ignoring case; e.g. b, T:z, emp, T:a sorts to emp, T:a, T:z, b.
     */
    public class TopSpaceComparator implements Comparator<Space> {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(Space lhs, Space rhs) {
            // we first order the Top spaces to be first. We purposely order them below the Employee
            int result = lhs.getType() == Space.Type.emp_network ? -1 : rhs.getType() ==
                    Space.Type.emp_network ? 1 : lhs.isTop() && !rhs
                    .isTop() ? -1 : !lhs.isTop() && rhs.isTop() ? 1 :
                    lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
            return result;
        }
    }

    /**
     * Turns raw organizations into per-organization display state and a flat search list in
     * doInBackground, then binds them to the views in onPostExecute on the main thread.
     */
    private class ProcessSpacesAndDisplayTask extends AsyncTask<Organization[], Void, Void> {
        /**
         * True when the organizations came from the network, so they are stored before processing;
         * false when they were read from the cached row.
         */
        private boolean mUpdateDB;
        private List<OrganizationState> mOrgExpanders;
        /**
         * Filled with an entry for every space of every organization, plus one grant entry per
         * organization where grants are shown.
         */
        List<ISpaceItemFilter> mAllSpacesToFilter;

        public ProcessSpacesAndDisplayTask(boolean updateDB) {
            mUpdateDB = updateDB;
            mOrgExpanders = new ArrayList<OrganizationState>();
            mAllSpacesToFilter = new ArrayList<ISpaceItemFilter>();
        }

        @Override
        protected Void doInBackground(Organization[]... params) {
            // Only the first array passed to execute is processed.
            Organization[] orgs = params[0];

            if (mUpdateDB) {
                // Runs on the background thread, so the content-provider insert does not block the
                // UI.
                updateDB(orgs);
            }

            TopSpaceComparator topSpaceComparator = new TopSpaceComparator();
            AllSpaceComparator allSpaceComparator = new AllSpaceComparator();
            AllSpaceItemFilterComparator allSpaceItemFilterComparator = new
                    AllSpaceItemFilterComparator();

            for (Organization org : orgs) {
                List<Space> topSpaces = new ArrayList<Space>(org.getSpaces());
                // After this sort the employee network and top spaces form a prefix of the list,
                // which the loop below cuts off.
                Collections.sort(topSpaces, topSpaceComparator);

                boolean topSpacesSet = false;
                int index = 0;
                // At the first space that is neither top nor employee network, the list is cut to
                // the entries before it. E.g. for [emp, T1, T2, A, B], index reaches 3 at A, and
                // subList(0, 3) leaves [emp, T1, T2]. The flag stops later cuts. Iteration
                // continues over the original sorted list, because subList only makes a view and
                // does not change it. If no such space exists, the whole list stays.
                for (Space space : topSpaces) {
                    if (space.isTop() || space.getType() == Space.Type.emp_network || topSpacesSet) {
                        // still within the top spaces, or the cut has already been made
                    } else {
                        // we have hit the non Top Spaces, so we know we can stop adding!
                        topSpaces = topSpaces.subList(0, index);
                        topSpacesSet = true;
                    }
                    // Every space is added to the search list, whether or not it falls inside the
                    // top cut.
                    mAllSpacesToFilter.add(new SpaceItemFilter(space, org));
                    index++;
                }

                // now we sort the all the spaces alphabetically except the top space
                List<Space> allSpaces = new ArrayList<Space>(org.getSpaces());
                Collections.sort(allSpaces, allSpaceComparator);

                // First we find if this Organization has an Employee
                // Space, if it does we set this to true
                boolean hasEmployeeNetwork = false;
                // AllSpaceComparator puts the employee network first, so index 0 is the only place
                // to check; an organization with no spaces gets false.
                if (allSpaces.size() > 0) {
                    hasEmployeeNetwork = allSpaces.get(0).getType() == Space.Type.emp_network ?
                            true : false;
                }

                // We first check to see whether or not we should show grants.
                // if the Intent Action is View then grants should be shown,
                // otherwise it should not be shown

                boolean showGrants = mOrgExpandableState.getActivityIntentAction()
                        .equals(Intent.ACTION_VIEW);

                // Grants only appear when the screen was opened with ACTION_VIEW and the
                // organization has at least one grant; the same flag is stored in the
                // organization's state for the adapter.
                if (showGrants && org.getGrantCount() > 0) {
                    // here we add a new SpaceItemGrant Filter
                    mAllSpacesToFilter.add(new SpaceItemGrantFilter(getResources(), org));
                }

                OrganizationState orgState = new OrganizationState(org,
                        topSpaces, allSpaces,
                        hasEmployeeNetwork,
                        showGrants);
                mOrgExpanders.add(orgState);
            }

            // Sorted across all organizations together, so search results mix spaces from
            // different organizations in one name order.
            Collections.sort(mAllSpacesToFilter, allSpaceItemFilterComparator);

            return null;
        }

        /**
         * The activity check skips all view work if the fragment was detached while the task ran
         * in the background.
         */
        protected void onPostExecute(Void result) {
            if (!isActivityNull()) {
                mAdapter = new OrgsExandableListAdapter(getActivity(),
                        mOrgExpanders);
                // Passing true keeps the current scroll position when the adapter is replaced
                // after a refresh.
                setListAdapter(mAdapter, true);

                if (mAdapter.getGroupCount() > 0) {
                    // Only the first organization is expanded by default.
                    mListView.expandGroup(0);
                }

                mSpaceFilter = new SpaceFilter(mAllSpacesToFilter);
                mSpaceFilterAdapter = new SpaceFilterListAdapter(getActivity(), mSpaceFilter);
                mFilterList.setAdapter(mSpaceFilterAdapter);

                // With an empty cached result and no refresh launched yet, the spinner stays up
                // until the network result arrives.
                if (mOrgExpanders.size() > 0
                        || mInitialRefreshLaunched) {
                    hideListProgressLoader();
                }


                // Setting the text fires afterTextChanged, which now finds the new mSpaceFilter,
                // re-runs the saved search and shows the filter list.
                if (mOrgExpandableState.getSearchText().length() > 0) {
                    mSearchBar.setText(
                            mOrgExpandableState.getSearchText());
                }

            }
        }
    }

    /**
     * Takes no arguments; all inputs come from the host activity's intent in onActivityCreated and
     * onCreateLoader.
     */
    public static OrgsExpandableListFragment newInstance() {
        OrgsExpandableListFragment orgListFragment = new OrgsExpandableListFragment();
        return orgListFragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Before the first task run there is nothing to filter, so text typed then is neither
        // applied nor saved.
        if (mSpaceFilter != null) {
            if (mSearchBar.length() > 0) {
                // The index is saved along with the text so onActivityCreated can show the same
                // list after recreation.
                mListSwitcher.setDisplayedChild(1);
                mOrgExpandableState.setViewSwitcherListIndex(1);
            } else {
                mListSwitcher.setDisplayedChild(0);
                mOrgExpandableState.setViewSwitcherListIndex(0);
            }
            mSpaceFilter.filter(mSearchBar.getText().toString());
            mOrgExpandableState.setSearchText(mSearchBar.getText().toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void hideListProgressLoader() {
        mProgressSwitcher.setDisplayedChild(0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looked up by class name, so a recreated fragment picks up the search text, intent action
        // and list index of its earlier instance.
        mOrgExpandableState =
                (OrgsExpandableState)
                        this.getRetainFragment().getStateObject(OrgsExpandableState.class.getName());

        if (mOrgExpandableState == null) {
            mOrgExpandableState = new OrgsExpandableState();
            // The intent action is recorded only when the state is first created; onSpaceClick and
            // the task compare against it later.
            mOrgExpandableState.setActivityIntentAction(getActivity().getIntent().getAction());

            this.getRetainFragment()
                    .putStateObject(OrgsExpandableState.class.getName(), mOrgExpandableState);
        }

        // Restores which list was visible; this happens after onCreateView, which had reset it to
        // child 0.
        mListSwitcher.setDisplayedChild(mOrgExpandableState.getViewSwitcherListIndex());
        // Prepare the loader.  Either re-connect with an existing one,
        // or start a new one.
        mLoaderManager = getLoaderManager();
        // initLoader either reconnects to an existing loader or calls onCreateLoader; either way
        // the cursor later arrives in onLoadFinished.
        mLoaderManager.initLoader(PODIO_GRANTS_LIST_CURSOR_LOADER, null, this);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition,
                                long id) {
        // When the organization has a show-more row, it is the last child; e.g. with 5 children,
        // position 4 toggles the expanded spaces instead of opening one.
        OrganizationState orgState = mAdapter.getGroup(groupPosition);
        if (orgState.hasShowMoreWorkspaces()
                && childPosition == mAdapter.getChildrenCount(groupPosition) - 1) {
            orgState.flipSpacesExpanded();
            mAdapter.notifyDataSetChanged();
        } else {
            // View type 1 opens the shared-with-you screen; any other type is treated as a space
            // row.
            int childViewType = mAdapter.getChildType(groupPosition, childPosition);

            // if the user clicks the shared with you item, then open up a Shared with you screen
            if (childViewType == 1) {
                Intent intent = ActivityIntentBuilder.buildSharedWithYouIntent(orgState.getOrg()
                        .getId());
                startActivity(intent);
            } else {
                Space space = mAdapter.getChild(groupPosition, childPosition);
                onSpaceClick(space);
            }
        }

        // Returning true marks the click as handled by this listener.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // This is called when a new Loader needs to be created. There
        // is only one Loader, so the ID is ignored.

        // Now create, and return, a CursorLoader that will take care of
        // creating a Cursor for the data being displayed.
        CursorLoader loader = null;
        // Returns null when there is no activity to query through.
        if (!isActivityNull()) {
            // The spinner is shown only before any adapter exists or before the first refresh has
            // been launched, so later reloads keep the current list on screen.
            if (mAdapter == null || !mInitialRefreshLaunched) {
                showListProgressLoader();
            }
            // Queries the intent's data URI with no projection, selection or sort order;
            // onLoadFinished reads the "json" column of the first row.
            loader = new CursorLoader(
                    getActivity(), getActivity().getIntent()
                    .getData(), null, null, null, null
            );
        }

        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fra_org_spaces, null);

        mSearchBar = (EditText) v.findViewById(R.id.search_bar);
        mSearchBar.setHint(R.string.search_for_workspaces_hint);
        mSearchBar.addTextChangedListener(this);
        mListSwitcher = (ViewSwitcher) v.findViewById(R.id.list_switcher);
        mListSwitcher.setDisplayedChild(0);

        mFilterList = (ListView) v.findViewById(R.id.filter_list);
        TextView emptyTitle = (TextView) v.findViewById(R.id.empty_title);
        TextView emptyDescription = (TextView) v.findViewById(R.id.empty_description);
        emptyTitle.setText(getString(R.string.list_empty_title_search));
        emptyDescription.setText(getString(R.string.list_empty_description_search));
        mFilterList.setEmptyView(v.findViewById(R.id.list_empty_layout));
        mFilterList.setOnItemClickListener(this);


        mListView = (ExpandableListView) v.findViewById(android.R.id.list);
        mListView.setOnGroupClickListener(this);
        mListView.setOnChildClickListener(this);

        // Reads the state that onSaveInstanceState stored under LIST_VIEW_SCROLL_STATE_KEY; a null
        // bundle or a missing entry leaves the list as it is.
        restoreListViewScrollState(savedInstanceState);

        mProgressSwitcher = (ViewSwitcher) v.findViewById(R.id.list_progress_switcher);

        mListView.setChildDivider(new ColorDrawable(Color.TRANSPARENT));
        mListView.setDivider(null);

        return v;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning false lets the list apply its default expand and collapse on group taps.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grant entries open the shared-with-you screen for their organization; every other entry
        // is handled as a space click.
        ISpaceItemFilter spaceFilter = mSpaceFilterAdapter.getItem(position);

        if (spaceFilter instanceof SpaceItemGrantFilter) {
            Intent intent = ActivityIntentBuilder.buildSharedWithYouIntent(spaceFilter.getOrg()
                    .getId());
            startActivity(intent);
        } else {
            Space space = spaceFilter.getSpace();
            onSpaceClick(space);

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> data) {

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (!isActivityNull()) {
            // moveToFirst is false when nothing has been cached yet; nothing is shown from the
            // cache then, but the refresh below still runs.
            if (data.moveToFirst()) {
                String json =
                        data.getString(data.getColumnIndex("json"));
                Organization[] orgs = JsonParser.fromJson(json, Organization[].class);

                new ProcessSpacesAndDisplayTask(false).execute(orgs);
            }

            // if a previous refresh has not occurred, i.e. the
            // mInitialRefreshLaunched==false, then this is the
            // first time an attempt to call database will be occurring
            // so we must now call it
            if (!mInitialRefreshLaunched) {
                refresh();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the list view's own state, which includes its scroll position, for
        // restoreListViewScrollState.
        outState.putParcelable(LIST_VIEW_SCROLL_STATE_KEY, mListView.onSaveInstanceState());
    }

    /**
     * The action recorded in OrgsExpandableState picks one of three outcomes: add-to-dash opens a
     * picker, pick-space returns the space to the caller, and any other action opens the space
     * itself.
     */
    private void onSpaceClick(Space space) {
        // if we have the ADD TO DASH intent action, then clicking on a
        // space forwards you onto a configure Add-to-dash screen
        // that shows the different options of object you can add
        if (mOrgExpandableState.getActivityIntentAction()
                .equals("com.jalsalio.intent.action.ADD_TO_DASH")) {
            // The last argument is true for any space that is not the employee network.
            Intent intent =
                    ActivityIntentBuilder.buildOrgSpacesAddToDashPickerIntent(space
                            .getId(), space.getName(),
                            (space.getType() == Space.Type.emp_network ? false : true));

            startActivityForResult(intent, 993);
        } else if (mOrgExpandableState.getActivityIntentAction()
                .equals("com.jalsalio.intent.action.PICK_SPACE")) {
            if (!isActivityNull()) {
                // Hands back the space's id, name and type as RESULT_OK and closes the activity.
                Intent data = ActivityIntentBuilder.buildOrgSpacesPickReturnIntent(space.getId(),
                        space.getName(), space.getType());

                // we are finished
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        } else {
            // The space id is narrowed to int here; the flag is false only for the employee
            // network.
            Intent intent =
                    ActivityIntentBuilder.buildSpaceIntent(
                            space.getName(), (int) space.getId(),
                            (space.getType() == Space.Type.emp_network ? false : true));
            startActivity(intent);
        }

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void refresh() {
        super.refresh();
        // Fetches all organizations from the network; the listener processes them with updateDB
        // true, so the result is also written to the cache that the loader reads.
        SuperPodio.organization.getAll()
                .withResultListener(new Request.ResultListener<Organization[]>() {
                    @Override
                    public boolean onRequestPerformed(Organization[] orgs) {

                        // The result can arrive after the fragment has been detached, so
                        // processing is skipped when there is no activity.
                        if (!isActivityNull()) {
                            new ProcessSpacesAndDisplayTask(true).execute(orgs);

                        }
                        return true;
                    }
                });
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

    /**
     * With retainPosition, the first visible row and its pixel offset are kept across the adapter
     * swap; e.g. index 3 and top -20 give setSelectionFromTop(3, -20) after setAdapter.
     */
    public void setListAdapter(BaseExpandableListAdapter adapter, boolean retainPosition) {
        if (retainPosition) {
            int index = mListView.getFirstVisiblePosition();
            View v = mListView.getChildAt(0);
            // With no child views yet, the offset defaults to 0.
            int top = (v == null) ? 0 : v.getTop();
            mListView.setAdapter(adapter);
            mListView.setSelectionFromTop(index, top);
        } else {
            mListView.setAdapter(adapter);
        }
    }

    public void showListProgressLoader() {
        mProgressSwitcher.setDisplayedChild(1);
    }

    /**
     * Writes the organizations as one row to the same URI the loader queries, always with _id 1,
     * plus the JSON and the current time in milliseconds.
     */
    private void updateDB(Organization[] orgs) {
        if (!isActivityNull()) {
            String json = JsonParser.toJson(orgs);

            // Create a new map of values, where column names are the
            // keys
            ContentValues values = new ContentValues();
            values.put("_id", 1);
            values.put("json", json);
            values.put("timestamp", System.currentTimeMillis());

            Uri uri = getActivity().getIntent().getData();

            // Insert the new row
            getActivity().getContentResolver().insert(
                    uri,
                    values
            );
        }
    }

    /**
     * Holds UI state outside the fragment instance; it starts with empty strings and list index 0,
     * which is the normal state for a first launch.
     */
    public static class OrgsExpandableState {
        private String mSearchText;
        private String mActivityIntentAction;
        private int mViewSwitcherListIndex;

        public OrgsExpandableState() {
            mSearchText = "";
            mActivityIntentAction = "";
            mViewSwitcherListIndex = 0;
        }

        public String getSearchText() {
            return mSearchText;
        }

        public void setSearchText(String mSearchText) {
            this.mSearchText = mSearchText;
        }

        public String getActivityIntentAction() {
            return mActivityIntentAction;
        }

        public void setActivityIntentAction(String mActivityIntentAction) {
            this.mActivityIntentAction = mActivityIntentAction;
        }

        public int getViewSwitcherListIndex() {
            return mViewSwitcherListIndex;
        }

        public void setViewSwitcherListIndex(int mViewSwitcherListIndex) {
            this.mViewSwitcherListIndex = mViewSwitcherListIndex;
        }
    }
}
