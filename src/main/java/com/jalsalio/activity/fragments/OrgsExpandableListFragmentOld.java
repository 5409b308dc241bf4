/*
 * Shows the user's organizations with their spaces in an expandable list, plus a search box that
 * switches to a flat, filtered list of spaces and shared-with-you entries. onActivityCreated
 * starts a CursorLoader on the host intent's data URI, and onLoadFinished parses the cached "json"
 * column into organizations and hands them to ProcessSpacesAndDisplayTask. The first load also
 * calls refresh, which requests organizations through SuperPodio and runs the same task with
 * database writing on. The task sorts spaces per organization in the background and builds group
 * states and search items, then onPostExecute installs both adapters. Clicks from either list end
 * in onSpaceClick, which acts on the host intent's action.
 */
package com.jalsalio.activity.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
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

public class OrgsExpandableListFragmentOld extends PodioFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnChildClickListener, TextWatcher, AdapterView.OnItemClickListener
{
    /**
     * Loader id passed to initLoader; this fragment runs a single loader.
     */
    private static final int PODIO_GRANTS_LIST_CURSOR_LOADER = 0;

    /**
     * Bundle key for the list view's saved state, written in onSaveInstanceState and read in
     * restoreListViewScrollState.
     */
    private static final String LIST_VIEW_SCROLL_STATE_KEY = "listViewStateKey";
    protected ExpandableListView mListView;
    protected ViewSwitcher mProgressSwitcher;
    private LoaderManager mLoaderManager;
    private OrgsExandableListAdapter mAdapter;
    /**
     * Host intent action, read in onActivityCreated; onSpaceClick and the background task compare
     * it against known actions to pick behaviour.
     */
    private String mActivityIntentAction;

    // Search
    private EditText mSearchBar;
    /**
     * Child 0 holds the expandable organization list and child 1 the search result list, as
     * afterTextChanged switches them.
     */
    private ViewSwitcher mListSwitcher;
    private ListView mFilterList;
    /**
     * Stays null until the first ProcessSpacesAndDisplayTask finishes, so typing before that
     * changes neither the switcher nor any results.
     */
    private SpaceFilter mSpaceFilter;
    private SpaceFilterListAdapter mSpaceFilterAdapter;


    public static OrgsExpandableListFragmentOld newInstance() {
        OrgsExpandableListFragmentOld f = new OrgsExpandableListFragmentOld();
        return f;
    }

	@Override
    public void afterTextChanged(Editable s)
    {
        // Non-empty text shows the filter list, empty text returns to the organization list; the
        // filter runs in both cases, so clearing the box also resets the results.
        if (mSpaceFilter != null)
        {
            if (mSearchBar.length() > 0)
            {
                mListSwitcher.setDisplayedChild(1);
            }
            else
            {
                mListSwitcher.setDisplayedChild(0);
            }
            mSpaceFilter.filter(mSearchBar.getText().toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    /**
     * Child 0 of the progress switcher is the content; showListProgressLoader selects child 1.
     */
    public void hideListProgressLoader()
    {
        mProgressSwitcher.setDisplayedChild(0);
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Must be set before any task runs, because doInBackground and onSpaceClick both compare
		// against it.
		mActivityIntentAction = getActivity().getIntent().getAction();

		mLoaderManager = getLoaderManager();
		// This fragment is the callback, so onCreateLoader builds the loader and onLoadFinished
		// receives its cursor.
		mLoaderManager.initLoader(PODIO_GRANTS_LIST_CURSOR_LOADER, null, this);
	}

    /**
     * Always returns true, so the list does no default handling of child clicks.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
    {
        OrganizationState orgState = mAdapter.getGroup(groupPosition);

        // More workspaces in child section
        if (orgState.hasShowMoreWorkspaces() && childPosition == mAdapter.getChildrenCount(groupPosition) - 1)
        {
            orgState.flipSpacesExpanded();
            mAdapter.notifyDataSetChanged();
        }
        // Shared with you?
        else
        {
            int childViewType = mAdapter.getChildType(groupPosition, childPosition);

            // Grants
            if (childViewType == 1)
            {
                Intent intent = ActivityIntentBuilder.buildSharedWithYouIntent(orgState.getOrg().getId());
                startActivity(intent);
            }
            // Spaces
            else
            {
                Space space = mAdapter.getChild(groupPosition, childPosition);
                onSpaceClick(space);
            }
        }
        return true;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
        // Stays null if the fragment has no activity.
        Loader<Cursor> loader = null;
        if (!isActivityNull())
        {
            // Show progress loader
            if (mAdapter == null || !mInitialRefreshLaunched)
            {
                showListProgressLoader();
            }

            // Queries the whole content URI from the intent, with no projection, selection or sort
            // order.
            loader = new CursorLoader(getActivity(), getActivity().getIntent().getData(), null, null, null, null);
        }
        return loader;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fra_org_spaces, null);

        mSearchBar = (EditText)v.findViewById(R.id.search_bar);
        mSearchBar.setHint(R.string.search_for_workspaces_hint);
        mSearchBar.addTextChangedListener(this);

        mListSwitcher = (ViewSwitcher) v.findViewById(R.id.list_switcher);
        mListSwitcher.setDisplayedChild(0);
        mFilterList = (ListView)v.findViewById(R.id.filter_list);

        TextView emptyTitle = (TextView) v.findViewById(R.id.empty_title);
        TextView emptyDescription = (TextView) v.findViewById(R.id.empty_description);
        // These empty texts belong to the search list's empty view, shown when a search matches
        // nothing.
        emptyTitle.setText(getString(R.string.list_empty_title_search));
        emptyDescription.setText(getString(R.string.list_empty_description_search));
        mFilterList.setEmptyView(v.findViewById(R.id.list_empty_layout));
        mFilterList.setOnItemClickListener(this);

        mListView = (ExpandableListView)v.findViewById(android.R.id.list);
        mListView.setOnGroupClickListener(this);
        mListView.setOnChildClickListener(this);

        // Reapplies the list state saved under LIST_VIEW_SCROLL_STATE_KEY when the view is
        // recreated.
        restoreListViewScrollState(savedInstanceState);

		// Progress loader
	    mProgressSwitcher = (ViewSwitcher)v.findViewById(R.id.list_progress_switcher);

        mListView.setChildDivider(new ColorDrawable(android.R.color.transparent));
        mListView.setDivider(null);

		return v;
	}
	
	/**
	 * Returning false leaves group clicks to the list's own expand and collapse handling.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
	{
        // -------------------------------------------------------------------------------
        // We have custom group views with no expanders, we don't want group click listener
        // by default
        // -------------------------------------------------------------------------------
		return false;
	}

    /**
     * Search list clicks: a grant item opens shared-with-you for its organization, anything else
     * is opened as a space through onSpaceClick.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        ISpaceItemFilter spaceFilter = mSpaceFilterAdapter.getItem(position);
        if (spaceFilter instanceof SpaceItemGrantFilter) {
            Intent intent = ActivityIntentBuilder.buildSharedWithYouIntent(spaceFilter.getOrg().getId());
            startActivity(intent);
        }
        else {
            Space space = spaceFilter.getSpace();
            onSpaceClick(space);
        }
    }


	@Override
	public void onLoaderReset(Loader<Cursor> data) {}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
        if (!isActivityNull())
        {
            // Update local adapter
            if (data.moveToFirst())
            {
                String json = data.getString(data.getColumnIndex("json"));
                Organization[] orgs = JsonParser.fromJson(json, Organization[].class);
                // false because these organizations came from the cache, so they are not written
                // back.
                new ProcessSpacesAndDisplayTask(false).execute(new Organization[][]{orgs});
            }

            // Refresh
            if (!mInitialRefreshLaunched)
            {
                refresh();
            }
        }
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// Save ListView State @ beginning
		outState.putParcelable(LIST_VIEW_SCROLL_STATE_KEY, mListView.onSaveInstanceState());
	}
	
 	/**
 	 * Three modes by intent action: ADD_TO_DASH starts a picker for result with request code 993,
 	 * PICK_SPACE returns the space's id, name and type to the caller and finishes, and any other
 	 * action opens the space; the boolean passed is true for every type except emp_network.
 	 */
 	private void onSpaceClick(Space space)
 	{
        // Add to dash?
        if (mActivityIntentAction.equals("com.jalsalio.intent.action.ADD_TO_DASH"))
        {
            Intent intent = ActivityIntentBuilder.buildOrgSpacesAddToDashPickerIntent(space.getId(), space.getName(),
                    space.getType() == Space.Type.emp_network ? false : true);
            startActivityForResult(intent, 993);
        }
        // Pick a space?
        else if (mActivityIntentAction.equals("com.jalsalio.intent.action.PICK_SPACE"))
        {
            // The activity may already be detached, so setResult and finish are only called while
            // it exists.
            if (!isActivityNull())
            {
                Intent data = ActivityIntentBuilder.buildOrgSpacesPickReturnIntent(space.getId(), space.getName(),
                        space.getType());
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }
        // View a space?
        else
        {
            Intent intent = ActivityIntentBuilder.buildSpaceIntent(space.getName(), (int)space.getId(),
                    space.getType() == Space.Type.emp_network ? false : true);
            startActivity(intent);
        }
 	}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void refresh()
    {
        // super.refresh stamps the time and sets mInitialRefreshLaunched first, so onCreateLoader
        // and onPostExecute treat a refresh as launched even before the result arrives.
        super.refresh();
        // Load & store spaces
        SuperPodio.organization.getAll().withResultListener(new Request.ResultListener<Organization[]>() {

            @Override
            public boolean onRequestPerformed(Organization[] result)
            {
                if (!isActivityNull())
                {
                    // true makes the task store the fetched organizations via updateDB before
                    // building the lists.
                    new ProcessSpacesAndDisplayTask(true).execute(new Organization[][]{result});
                }
                return true;
            }
        });
    }

	
	private void restoreListViewScrollState(Bundle savedInstanceState)
	{
		// Nothing is restored on a first creation, when the bundle is null.
		if (savedInstanceState != null)
		{
			Parcelable listViewState = savedInstanceState.getParcelable(LIST_VIEW_SCROLL_STATE_KEY);
			if (listViewState != null)
			{
				mListView.onRestoreInstanceState(listViewState);
			}
		}
	}

    /**
     * With retainPosition the first visible position and its pixel offset are captured before
     * swapping adapters and restored after; for example, item 5 scrolled 12 pixels off the top
     * gives setSelectionFromTop(5, -12). An empty list has no child 0, so top falls back to 0.
     */
    public void setListAdapter(BaseExpandableListAdapter adapter, boolean retainPosition)
    {
        if (retainPosition)
        {
            int index = mListView.getFirstVisiblePosition();
            View v = mListView.getChildAt(0);
            int top = (v == null) ? 0 : v.getTop();

            mListView.setAdapter(adapter);
            mListView.setSelectionFromTop(index, top);
        }
        else
        {
            mListView.setAdapter(adapter);
        }
    }

    public void showListProgressLoader()
    {
        mProgressSwitcher.setDisplayedChild(1);
    }


    /**
     * Writes one row with _id 1 holding the serialized organizations and a timestamp into the
     * intent's data URI, the same URI the loader reads. It is called from doInBackground, so it
     * runs off the UI thread.
     */
    private void updateDB(Organization[] orgs)
    {
        if (!isActivityNull())
        {
            String json = JsonParser.toJson(orgs);

            ContentValues values = new ContentValues();
            values.put("_id", Integer.valueOf(1));
            values.put("json", json);
            values.put("timestamp", Long.valueOf(System.currentTimeMillis()));
            Uri uri = getActivity().getIntent().getData();
            getActivity().getContentResolver().insert(uri, values);
        }

    }


    /**
     * Builds its lists in doInBackground and hands them to the fragment's adapters in
     * onPostExecute; the fields are not touched between those two steps.
     */
    private class ProcessSpacesAndDisplayTask extends AsyncTask<Organization[], Void, Void>
    {
        private boolean mUpdateDB;
        private List<OrganizationState> mOrgExpanders;
        List<ISpaceItemFilter> mAllSpacesToFilter;

        public ProcessSpacesAndDisplayTask(boolean updateDB)
        {
            mUpdateDB = updateDB;
            mOrgExpanders = new ArrayList<OrganizationState>();
            mAllSpacesToFilter = new ArrayList<ISpaceItemFilter>();
        }

        @Override
        protected Void doInBackground(Organization[]... params)
        {
            // Only the first array is used; callers pass exactly one.
            Organization[] orgs = params[0];
            if (mUpdateDB)
            {
                updateDB(orgs);
            }
            TopSpaceComparator topSpaceComparator = new TopSpaceComparator();
            AllSpaceComparator allSpaceComparator = new AllSpaceComparator();
            AllSpaceItemFilterComparator allSpaceItemFilterComparator = new AllSpaceItemFilterComparator();

            int index;
            for (Organization org : orgs)
            {
                List<Space> topSpaces, allSpaces;
                // ------------------------------------------------------------------------
                // Top, incl. emp. network
                // ------------------------------------------------------------------------
                topSpaces = new ArrayList<Space>(org.getSpaces());
                // After this sort the employee network comes first, then top spaces, then the
                // rest, each group ordered by lowercase name.
                Collections.sort(topSpaces, topSpaceComparator);

                // ------------------------------------------------------------------------
                // Cut the top list at the first non-top space and fill the space filter adapter
                // ------------------------------------------------------------------------
                index = 0;
                boolean topSpacesSet = false;
                for (Space s : topSpaces)
                {
                    // The first space that is neither top nor an employee network marks the cut:
                    // for emp, TopA, TopB, C, D the index is 3 at C, so topSpaces keeps the first
                    // three. If every space is top, no cut happens and the whole list stays. The
                    // for-each keeps walking the original list after the reassignment, so every
                    // space is still added as a filter item.
                    if (!s.isTop() && s.getType() != Space.Type.emp_network)
                    {
                        if (!topSpacesSet)
                        {
                            topSpaces = topSpaces.subList(0, index);
                            topSpacesSet = true;
                        }
                    }
                    mAllSpacesToFilter.add(new SpaceItemFilter(s, org));
                    index++;
                }

                // ------------------------------------------------------------------------
                // All spaces
                // ------------------------------------------------------------------------
                allSpaces = new ArrayList<Space>(org.getSpaces());
                // The employee network sorts first and the rest by lowercase name.
                Collections.sort(allSpaces, allSpaceComparator);
                // Is first one emp. network?
                boolean hasEmployeeNetwork = false;
                if (allSpaces.size() > 0)
                {
                    // Because the sort puts an employee network first, checking index 0 is enough.
                    hasEmployeeNetwork = allSpaces.get(0).getType() == Space.Type.emp_network ? true : false;
                }

                // ------------------------------------------------------------------------
                // Shared with you
                // ------------------------------------------------------------------------
                boolean showGrants = mActivityIntentAction.equals(Intent.ACTION_VIEW) ?
                        true : false;
                // Shared-with-you entries appear only for ACTION_VIEW, and a search item is added
                // only for organizations with at least one grant.
                if (showGrants)
                {
                    if (org.getGrantCount() > 0)
                    {
                        mAllSpacesToFilter.add(new SpaceItemGrantFilter(getResources(), org));
                    }
                }

                // ------------------------------------------------------------------------
                // Add to list of state providers
                // ------------------------------------------------------------------------
                OrganizationState orgState = new OrganizationState(org, topSpaces, allSpaces, hasEmployeeNetwork,
                        showGrants);
                // One state per organization, in the order the organizations arrived; that order
                // becomes the group order.
                mOrgExpanders.add(orgState);
            }
            // Sort filter adapter
            Collections.sort(mAllSpacesToFilter, allSpaceItemFilterComparator);
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // The task finishes asynchronously, so the activity may be gone by now.
            if (!isActivityNull())
            {
                mAdapter = new OrgsExandableListAdapter(getActivity(), mOrgExpanders);
                // Keeps the scroll position when fresh data replaces cached data.
                setListAdapter(mAdapter, true);

                // Expand first org list by default
                if (mAdapter.getGroupCount() > 0)
                {
                    // Only the first organization is expanded automatically, and only if one
                    // exists.
                    mListView.expandGroup(0);
                }

                // ------------------------------------------------------------------------
                // Set up filter list
                // ------------------------------------------------------------------------
                mSpaceFilter = new SpaceFilter(mAllSpacesToFilter);
                mSpaceFilterAdapter = new SpaceFilterListAdapter(getActivity(), mSpaceFilter);
                mFilterList.setAdapter(mSpaceFilterAdapter);

                // Do we have any spaces to show or already asked for new data?
                // If not, keep progress visible until data returns.
                if (mOrgExpanders.size() > 0 || mInitialRefreshLaunched)
                {
                    hideListProgressLoader();
                }
            }
        }
    }


    /**
     * Orders an employee network first, then top spaces before others, then by lowercase name;
     * toLowerCase uses the default locale, which the suppression covers.
     */
    public class TopSpaceComparator implements Comparator<Space>
    {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(Space lhs, Space rhs)
        {
            // L is emp network?
            if (lhs.getType() == Space.Type.emp_network)
            {
                return -1;
            }
            // R is emp network?
            if (rhs.getType() == Space.Type.emp_network)
            {
                return 1;
            }

            // L is top and R is not?
            if (lhs.isTop() && !rhs.isTop())
            {
                return -1;
            }
            // R is top and L is not?
            if (!lhs.isTop() && rhs.isTop())
            {
                return 1;
            }

            // Compare
            return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
        }
    }

    /**
     * Like TopSpaceComparator but without the top-space rule: employee network first, then by
     * lowercase name.
     */
    public class AllSpaceComparator implements Comparator<Space>
    {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(Space lhs, Space rhs)
        {
            // L is emp network?
            if (lhs.getType() == Space.Type.emp_network)
            {
                return -1;
            }
            // R is emp network?
            if (rhs.getType() == Space.Type.emp_network)
            {
                return 1;
            }

            // Compare
            return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
        }
    }

    /**
     * Orders search items by lowercase name only, so spaces and grant entries from all
     * organizations interleave.
     */
    public class AllSpaceItemFilterComparator implements Comparator<ISpaceItemFilter>
    {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(ISpaceItemFilter lhs, ISpaceItemFilter rhs)
        {
            // Compare
            return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
        }
    }
}
