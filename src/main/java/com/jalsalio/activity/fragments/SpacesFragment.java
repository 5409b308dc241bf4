/*
 * Shows organizations as expandable groups of workspaces and switches to a filterable flat list
 * while the search bar holds text. A cursor loader reads cached JSON from the intent's data URI;
 * onLoadFinished parses it and runs SpaceLoadTask, which fills the SearchState lists in the
 * background, after which setupAdapters builds fresh adapters from copies of those lists. The
 * first load then calls markRefreshed, whose server request runs the same task again and writes
 * the result back to that URI. SearchState, ListPositionState and SwipeListPositionState sit in
 * the host store by class name, so a recreated fragment rebuilds its lists and scroll positions
 * from them.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import analytics2.ContentEvents;
import analytics2.ContentEvents.ContentType;

import com.jalsalio.R;
import com.jalsalio.activity.adapters.SpaceFilterAdapter;
import com.jalsalio.activity.adapters.OrgSpaceExpandableAdapter;
import com.jalsalio.activity.adapters.filters.SpaceFilter;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.activity.fragments.SwipeListFragment.SwipeListPositionState;
import com.jalsalio.activity.fragments.SwipeListFragment.SwipeScrollRestoreMode;
import com.jalsalio.pojos.SharedWithYouSection;
import com.jalsalio.pojos.SpaceEntry;
import com.jalsalio.pojos.SpaceSection;
import com.jalsalio.pojos.SpaceSelection;
import com.jalsalio.sdk.ApiRequest.ResultListener;
import com.jalsalio.sdk.PodioApi;
import com.jalsalio.sdk.domain.Organization;
import com.jalsalio.sdk.domain.Space2;
import com.jalsalio.sdk.domain.Space2.SpaceType;
import com.jalsalio.sdk.json.JsonMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Lists the organizations with their workspaces, and offers a search over all workspaces.
 * The organizations are read from the cached JSON of the intent's content URI first and
 * then refreshed from the server.
 */
public class SpacesFragment extends BaseFragment implements
	LoaderManager.LoaderCallbacks<Cursor>,	
	android.widget.ExpandableListView.OnChildClickListener, 
	TextWatcher, AdapterView.OnItemClickListener, 
	ExpandableListView.OnGroupExpandListener, 
	ExpandableListView.OnGroupCollapseListener,
	View.OnTouchListener 
{	

	private static final String TAG = "com.jalsalio.activity.fragments.k";
	private static final int LOADER_ID = 0;	

	private LoaderManager loaderManager;
	protected ExpandableListView groupList;
	private ListView filterList;
	private EditText searchBar;
	private View dummyFocuser;
	private SpaceFilter filterAdapter;
	private SpaceFilterAdapter filterListAdapter;

	private ListPositionState groupState;
	private SearchState searchState;
	protected ViewSwitcher progressSwitcher;
	private ViewSwitcher listSwitcher;
	private OrgSpaceExpandableAdapter groupAdapter;
	private SwipeListPositionState positionState;

	/**
	 * Expands each remembered position that exists in the current adapter; with a saved set {0, 5}
	 * and three groups, only group 0 is expanded.
	 */
	private void restoreExpandedGroups() {
		Iterator<Integer> iterator = groupState.expandedGroupIterator();
		while(iterator.hasNext()){
			int pos = iterator.next().intValue();
			if (groupAdapter != null && pos < groupAdapter.getGroupCount()) {
				groupList.expandGroup(pos);
			}
		}
	}	

	public static SpacesFragment newInstance() {
		return new SpacesFragment();
	}

	/**
	 * Turns an Organization[] into SearchState groups and flat filter items in the background,
	 * optionally caching the array first, then rebuilds the adapters on the main thread.
	 */
	private class SpaceLoadTask extends AsyncTask<Organization[], Void, Void> {

		private boolean saveToCache;

		public SpaceLoadTask(boolean saveToCache) {
			this.saveToCache = saveToCache;
			// Runs when the task is created, before execute, replacing both lists so the
			// background work fills empty ones instead of appending to the previous load.
			searchState.resetLists();
		}

		@Override
		protected Void doInBackground(Organization[]... spaces) {

			Organization[] organizations = spaces[0];
			// Writes to the same URI the loader queries.
			if (saveToCache)writeOrganizationsCache(organizations);

			for (Organization organization : organizations) {

				// Add groups and their group items (the network and the top spaces)
				List<Space2> spaceEntries = new ArrayList<Space2>(organization.getActiveSpaces());
				// After sorting: the network space first, then top spaces, then the rest, each
				// tier by lower-cased name.
				Collections.sort(spaceEntries, new SpaceComparator());

				boolean beyondTopSpaces = false;
				int spaceCount = 0;
				for(Space2 space : spaceEntries) {
					if(!space.isTop() && space.getType() != SpaceType.emp_network) {
						// At the first space that is neither top nor the network, spaceEntries is
						// cut to the prefix before it; e.g. [network, topA, topB, c, d] is cut at
						// c to its first three. The loop keeps iterating the original sorted list,
						// so every space still becomes a filter item. If no such space exists the
						// list stays whole.
						if(!beyondTopSpaces) {
							spaceEntries = spaceEntries.subList(0, spaceCount);
							beyondTopSpaces = true;
						}
					}
					searchState.getFilterItems().add(new SpaceSection(space, organization));
					spaceCount++;
				}

				List<Space2> allSpaces = new ArrayList<Space2>(organization.getActiveSpaces());
				Collections.sort(allSpaces, new SpaceNameComparator());

				// allSpaces is sorted with the network first, so index 0 tells whether the
				// organization has one.
				boolean hasNetwork = allSpaces.size() > 0 && allSpaces.get(0).getType() == SpaceType.emp_network;
				// With ACTION_VIEW the section is single-select and the search list also gets a
				// shared-with-you entry for organizations that have grants.
				boolean isSingleSelectOnly = searchState.getAction2().equals(Intent.ACTION_VIEW);

				// Add "shared with you" entries
				if (isSingleSelectOnly) {
					if(organization.getGrantCount() > 0) {
						searchState.getFilterItems().add(new SharedWithYouSection(getResources(), organization));
					}
				}

				SpaceSelection orgSection = new SpaceSelection(organization, spaceEntries, allSpaces, hasNetwork, isSingleSelectOnly);
				searchState.getGroups().add(orgSection);	
			}

			// Search results are ordered by name, case-insensitive, across all organizations.
			Collections.sort(searchState.getFilterItems(), new FilterNameComparator());

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The task can finish after the fragment is detached; the adapters are then not
			// rebuilt.
			if(isActivityGone())return;	
			reloadAdapters();
		}
	}

	private void reloadAdapters() {
		setupAdapters();
	}

	/**
	 * Listeners are detached around the swap so that expandGroup calls made while restoring do not
	 * write back into groupState's expanded set as it is iterated. TOP_ROW and any other mode just
	 * set the adapter; RETAIN_ORIENTATION_STATE_POSITION scrolls to the position saved in
	 * groupState; RETAIN_CURRENT_POSITION captures the first visible row and its pixel offset
	 * before setAdapter, then returns there.
	 */
	protected void applyAdapter(BaseExpandableListAdapter newAdapter, SwipeScrollRestoreMode mode) {

		//# Temporarily disable listener
		groupList.setOnGroupExpandListener(null);
		groupList.setOnGroupCollapseListener(null);

		switch(mode) {
		default:
			//## Simply replace adapter
			groupList.setAdapter(newAdapter);
			break;
		case RETAIN_ORIENTATION_STATE_POSITION:
			//## Swap adapter and restore position and expanded groups
			groupList.setAdapter(newAdapter);
			restoreExpandedGroups();
			groupList.setSelectionFromTop(groupState.getPosition(), groupState.getListViewTop());			
			break;
		case RETAIN_CURRENT_POSITION:
			//## Store first visible position locally, swap adapter, restore expanded groups and set list position from local cache
			int firstVisiblePosition = groupList.getFirstVisiblePosition();
			View c = groupList.getChildAt(0);
			// An empty list has no child 0, so offset 0 is used.
			int top = (c == null) ? 0 : c.getTop();  			
			groupList.setAdapter(newAdapter);
			restoreExpandedGroups();
			groupList.setSelectionFromTop(firstVisiblePosition, top);
			break;
		}

		//# Then enable listeners
		groupList.setOnGroupExpandListener(this);
		groupList.setOnGroupCollapseListener(this);

	}	

	/**
	 * The activity's action picks the outcome: ADD_TO_DASH opens the space for a result under
	 * request code 993, PICK_SPACE hands the space back to the caller and finishes, anything else
	 * opens the space screen. The analytics event is logged in each branch unless the pick branch
	 * returns early on a detached fragment.
	 */
	private void openSpace(Space2 space) {

		boolean isNotNetwork = space.getType() != SpaceType.emp_network;
		if(searchState.getAction2().equals("com.jalsalio.intent.action.ADD_TO_DASH")) {
			Intent result = ActivityIntents.spaceViewIntent(space.getSpaceId(), space.getName(), isNotNetwork);
			startActivityForResult(result, 993);
		} else if (searchState.getAction2().equals("com.jalsalio.intent.action.PICK_SPACE")) {
			if(isActivityGone())return;	
			Intent result = ActivityIntents.spaceTypeIntent(space.getSpaceId(), space.getName(), space.getType());
			getActivity().setResult(Activity.RESULT_OK, result);
			getActivity().finish();
		} else {
			Intent toSpace = ActivityIntents.spaceLongIdIntent(space.getName(),
					space.getSpaceId(), isNotNetwork);
			startActivity(toSpace);
		}
		ContentEvents.logSelectContent(ContentType.space);
	}	

	/**
	 * Called from the background task; stores the array as JSON in one row with _id 1 and a
	 * timestamp, inserted through the content resolver at the intent's data URI.
	 */
	private void writeOrganizationsCache(Organization[] organizations) {
		if(isActivityGone())return;
		String value = JsonMapper.toJson(organizations);
		ContentValues values = new ContentValues();
		values.put("_id", 1);
		values.put("json", value);
		values.put("timestamp", System.currentTimeMillis());
		Uri contentUri = getActivity().getIntent().getData();
		getActivity().getContentResolver().insert(contentUri, values);
	}	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// State from the store that already holds groups means the fragment is being recreated
		// with its data already built, so the adapters are rebuilt directly without reloading.
		boolean hadState = initSearchState();
		initGroupState();
		initPositionState();
		listSwitcher.setDisplayedChild(searchState.getDisplayedChild());

		// The loader runs on a fresh start and also when the restored state holds no groups, e.g.
		// when no organizations had been built yet.
		if(!hadState || searchState.getGroups().isEmpty()) {
			loaderManager = getLoaderManager();
			loaderManager.initLoader(LOADER_ID, null, this);
		} else {	
			setupAdapters();
		}			
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		//**** Get clicked SpaceSelection in case we need to expand list ****
		SpaceSelection spaceSelection = groupAdapter.getGroup(groupPosition);
		boolean clickedLastEntry = childPosition == groupAdapter.getChildrenCount(groupPosition) - 1;
		// Only the last child of a group whose selection reports hasChanged() acts as an expand
		// toggle; every other child opens something.
		boolean shouldExpandList = spaceSelection.hasChanged() && clickedLastEntry;

		if(shouldExpandList) {
			spaceSelection.toggle();
			groupAdapter.notifyDataSetChanged();
		} else {
			// Child type 1 is the organization dashboard row, opened by org id; other children are
			// spaces.
			boolean isOrgDash = groupAdapter.getChildType(groupPosition, childPosition) == 1;
			if(isOrgDash) {
				Organization org = spaceSelection.getOrganization();  
				Intent orgDashIntent = ActivityIntents.viewByIdIntent(org.getId());
				startActivity(orgDashIntent);
			} else {
				Space2 space = groupAdapter.getChild(groupPosition, childPosition);
				openSpace(space);
			}
		}
		// The click is always consumed.
		return true;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		if(isActivityGone())return null;
		// The spinner appears only when nothing has been shown yet; a reload over existing data
		// stays silent.
		if(groupAdapter == null || !loaded)showLoading();
		// Queries the intent's data URI with no projection, selection or sort order, so the cursor
		// carries the json column read in onLoadFinished.
		return new CursorLoader(
				getActivity(),
				getActivity().getIntent().getData(),
				null,
				null,
				null,
				null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fra_org_spaces, container, false);

		dummyFocuser = v.findViewById(R.id.dummy_focuser);

		searchBar = (EditText) v.findViewById(R.id.search_bar);
		searchBar.setHint(R.string.search_for_workspaces_hint);
		searchBar.addTextChangedListener(this);

		listSwitcher = (ViewSwitcher) v.findViewById(R.id.list_switcher);
		listSwitcher.setDisplayedChild(0);
		//**** SEARCH RESULT LIST ****
		filterList = (ListView) v.findViewById(R.id.filter_list);
		// Touching either list moves focus to the dummy view, taking it off the search bar.
		filterList.setOnTouchListener(this);
		//Empty view
		TextView ev = (TextView) v.findViewById(R.id.empty_title);
		TextView ev2 = (TextView) v.findViewById(R.id.empty_description);		
		ev.setText(getString(R.string.list_empty_title_search));
		ev2.setText(getString(R.string.list_empty_description_search));
		filterList.setEmptyView(v.findViewById(R.id.list_empty_layout));
		filterList.setOnItemClickListener(this);

		//**** LIST OF SPACE GROUP ITEMS ****
		groupList = (ExpandableListView) v.findViewById(android.R.id.list);
		groupList.setOnTouchListener(this);
		groupList.setOnGroupExpandListener(this);
		groupList.setOnGroupCollapseListener(this);
		groupList.setOnChildClickListener(this);
		progressSwitcher = (ViewSwitcher) v.findViewById(R.id.list_progress_switcher);

		groupList.setChildDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		groupList.setDivider(null);
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Destroying the loader stops deliveries into views that are gone; groupAdapter is cleared
		// so the next setupAdapters restores the saved position instead of the current one.
		if(loaderManager != null) {
			loaderManager.destroyLoader(LOADER_ID);
			loaderManager = null;
		}
		groupAdapter = null;
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		// Keeps groupState in sync so expansion survives adapter rebuilds and recreation.
		groupState.removeExpandedGroup(groupPosition);
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		groupState.addExpandedGroup(groupPosition);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SpaceEntry entry = filterListAdapter.getItem(position);

		// The shared-with-you entry opens the organization by id; every other entry is a space.
		if(entry instanceof SharedWithYouSection) {
			Intent grantsIntent = ActivityIntents.viewByIdIntent(entry.getOrganization().getId());

			startActivity(grantsIntent);
		} else {
			openSpace(entry.getSpace());  
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Passing null empties the group list while the cursor is invalid.
		applyAdapter(null, SwipeScrollRestoreMode.TOP_ROW);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Positions are saved only across configuration changes; a normal stop keeps whatever was
		// stored last.
		if(getActivity().isChangingConfigurations()) {
			saveGroupPosition();
			saveListPosition();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

		// Text changes before the first setupAdapters are ignored here; setupAdapters later
		// replays the stored search text.
		if(filterAdapter == null)return;
		// Any text shows switcher child 1 and resets the group list position; an empty bar returns
		// to child 0 and resets the filter list position.
		if(searchBar.length() > 0) {
			showSearchResults();
		} else {
			showFilterList();
		}
		filterAdapter.filter(searchBar.getText().toString());
		// Saved so setupAdapters can restore the query after recreation.
		searchState.setSearchText(searchBar.getText().toString());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	public void showContent() {
		progressSwitcher.setDisplayedChild(0);
	}

	@Override
	public void markRefreshed() {
		super.markRefreshed();
		PodioApi.organization.getAll()
		.withResultListener(new ResultListener<Organization[]>() {

			@Override
			public boolean onRequestPerformed(Organization[] organizations) {
				if (!isActivityGone()) {
					new SpaceLoadTask(true).execute(organizations);
				}
				return true;
			}
		});
	}	

	public void showLoading() {
		progressSwitcher.setDisplayedChild(1);				
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if(isActivityGone())return;

		// A closed cursor is only logged; an open cursor with no rows starts no task, leaving the
		// existing lists as they are.
		if (cursor != null && cursor.isClosed()) {
			Log.d("ClosedCursor", super.getClass().getSimpleName() + "::onLoadFinished() called with closed cursor");

		} else if (cursor != null && cursor.moveToFirst()) {			
			int columnIndex = cursor.getColumnIndex("json");
			String json = cursor.getString(columnIndex);
			Organization[] response = JsonMapper.fromJson(json, Organization[].class);
			new SpaceLoadTask(false).execute(response);
		}
		// The first load also triggers the server fetch; later loader deliveries do not, because
		// markRefreshed sets loaded.
		if(!loaded)markRefreshed();
	}

	private void initGroupState() {
		// Reuses the store's instance when present so expanded groups and scroll survive
		// recreation.
		groupState = (ListPositionState) getStore().get(ListPositionState.class.getName());
		if(groupState == null) {
			groupState = new ListPositionState();	
			getStore().put(ListPositionState.class.getName(), groupState);
		}
	}	

	private void initPositionState() {
		positionState = (SwipeListPositionState) getStore().get(SwipeListPositionState.class.getName());
		if(positionState == null) {	
			positionState = new SwipeListPositionState();
			getStore().put(SwipeListPositionState.class.getName(), positionState);				
		}
	}

	/**
	 * Returns true when the store already held a SearchState; a new one takes its action from the
	 * launching intent and is stored.
	 */
	private boolean initSearchState() {
		boolean isRestoring = true;

		searchState = (SearchState) getStore().get(SearchState.class.getName());
		if(searchState == null) {
			searchState = new SearchState();						
			searchState.setAction(getActivity().getIntent().getAction());
			getStore().put(SearchState.class.getName(), searchState);			
			isRestoring = false;
		}
		return isRestoring;
	}

	/**
	 * Stores the filter list's first visible row and its pixel offset, 0 for an empty list.
	 */
	private void saveListPosition() {
		int position = filterList.getFirstVisiblePosition();
		View v = filterList.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		positionState.setPosition(position);
		positionState.setScrollTop(top);
	}

	/**
	 * Same capture for the group list, kept in groupState for RETAIN_ORIENTATION_STATE_POSITION.
	 */
	private void saveGroupPosition() {
		int position = groupList.getFirstVisiblePosition();
		View c = groupList.getChildAt(0);
		int top = (c == null) ? 0 : c.getTop();		
		groupState.setPosition(position);
		groupState.setListViewTop(top);
	}

	private void setupAdapters() {

		// A null groupAdapter means the view was just created, so the position saved in groupState
		// is restored; otherwise the current scroll is kept across the rebuild.
		SwipeScrollRestoreMode mode = SwipeScrollRestoreMode.RETAIN_CURRENT_POSITION;
		if(groupAdapter == null) {
			mode = SwipeScrollRestoreMode.RETAIN_ORIENTATION_STATE_POSITION;	
		}

		// Adapters get copies of the state lists, so a later resetLists by a new task does not
		// change what is displayed until this runs again.
		groupAdapter = new OrgSpaceExpandableAdapter(getActivity(), new ArrayList<SpaceSelection>(searchState.getGroups()));		
		applyAdapter(groupAdapter, mode);		

		filterAdapter = new SpaceFilter(new ArrayList<SpaceEntry>(searchState.getFilterItems()));
		filterListAdapter = new SpaceFilterAdapter(getActivity(), filterAdapter);
		filterList.setAdapter(filterListAdapter);

		// Content replaces the spinner once there are groups, or after a refresh even when the
		// result was empty.
		if(searchState.getGroups().size() > 0 || loaded) {
			showContent();
		}

		// setText fires afterTextChanged, which needs the filterAdapter set above, so the filter
		// and displayed list are re-applied before the stored scroll is restored.
		if(searchState.getSearchText().length() > 0) {
			searchBar.setText(searchState.getSearchText());	
			searchBar.setSelection(searchBar.length());
			filterList.setSelectionFromTop(positionState.getPosition(), positionState.getScrollTop());
		}
	}

	/**
	 * Shows switcher child 0, forgets the search list's saved scroll and records child 0 in
	 * SearchState so onActivityCreated reselects it; the scroll to top is posted 5 ms later.
	 */
	private void showFilterList() {
		positionState.reset();
		filterList.postDelayed(new Runnable() {
			@Override
			public void run() {
				filterList.setSelection(0);
			}
		}, 5);
		listSwitcher.setDisplayedChild(0);
		searchState.setDisplayedChild2(0);
	}

	/**
	 * Counterpart of showFilterList: resets the group list position, scrolls it to top and shows
	 * child 1.
	 */
	private void showSearchResults() {
		groupState.reset();
		groupList.postDelayed(new Runnable() {
			@Override
			public void run() {
				groupList.setSelection(0);
			}
		}, 5);
		listSwitcher.setDisplayedChild(1);
		searchState.setDisplayedChild2(1);
	}

	/**
	 * The adapter state to hold the data in case of a device orientation change 
	 */
	public static class SearchState {		
		private List<SpaceEntry> filterItems;	
		private List<SpaceSelection> groups;	
		/**
		 * Starts empty, so setupAdapters restores no query on a fresh state.
		 */
		private String searchText = "";
		private String action = ""; 
		private int displayedChild = 0;

		public SearchState() {
			resetLists();
		}

		public String getAction2() {
			return action;
		}		

		public List<SpaceEntry> getFilterItems() {
			return filterItems;
		}

		public List<SpaceSelection> getGroups() {
			return groups;
		}

		public String getSearchText() {
			return searchText;
		}

		public int getDisplayedChild() {
			return displayedChild;
		}

		public void resetLists() {
			groups = new ArrayList<SpaceSelection>();
			filterItems = new ArrayList<SpaceEntry>();
		}

		public void setAction(String action) {
			this.action = action;
		}

		public void setSearchText(String searchText) {
			this.searchText = searchText;
		}

		public void setDisplayedChild2(int displayedChild) {
			this.displayedChild = displayedChild;
		}
	}

	public static class ListPositionState extends AbstractGridFragment.ListPositionState {

		private int listViewTop = 0;
		/**
		 * Positions of expanded groups; a set, so expanding a group twice records it once.
		 */
		private Set<Integer> expandedGroups;

		public ListPositionState() {
			//## Initiates the Set and expands the first group 
			expandedGroups = new HashSet<Integer>();
			//## Expand first group
			expandedGroups.add(0);
		}

		public void addExpandedGroup(int position) {
			expandedGroups.add(position);
		}

		@Override
		public void reset() {
			super.setPosition(0);
			listViewTop = 0;
		}

		public Iterator<Integer> expandedGroupIterator() {
			return expandedGroups.iterator();
		}

		public int getListViewTop() {
			return listViewTop;
		}

		public void removeExpandedGroup(int position) {
			// The int is boxed, so Set.remove(Object) removes that position value.
			expandedGroups.remove(position);
		}

		public void setListViewTop(int listViewTop) {
			this.listViewTop = listViewTop;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("ExpandableListPositionState [listViewPosition=");
			builder.append(super.getPosition());
			builder.append(", listViewTop=");
			builder.append(listViewTop);
			builder.append("]");
			return builder.toString();
		}			
	}	

	public class FilterNameComparator implements Comparator<SpaceEntry> {

		@SuppressLint("DefaultLocale")
		@Override
		public int compare(SpaceEntry entry1, SpaceEntry entry2) {
			// Case-insensitive by lower-casing both names with the default locale.
			return entry1.getName().toLowerCase().compareTo(entry2.getName().toLowerCase());
		}
	}

	public class SpaceComparator implements Comparator<Space2> {

		@SuppressLint("DefaultLocale")
		@Override
		public int compare(Space2 space1, Space2 space2) {
			// The network space sorts before everything, then top spaces before the rest, then by
			// lower-cased name.
			if(space1.getType() == SpaceType.emp_network)return -1;
			if(space2.getType() == SpaceType.emp_network)return 1;
			if(space1.isTop() && !space2.isTop())return -1;
			if(!space1.isTop() && space2.isTop())return 1;
			return space1.getName().toLowerCase().compareTo(space2.getName().toLowerCase());
		}

	}

	public class SpaceNameComparator implements Comparator<Space2> {

		@SuppressLint("DefaultLocale")
		@Override
		public int compare(Space2 space1, Space2 space2) {
			// Same as SpaceComparator without the top-space tier: network first, then by name.
			if(space1.getType() == SpaceType.emp_network)return -1;
			if(space2.getType() == SpaceType.emp_network)return 1;
			return space1.getName().toLowerCase().compareTo(space2.getName().toLowerCase());
		}		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so the list still handles the touch after focus moves.
		dummyFocuser.requestFocus();
		return false;
	}	
}
