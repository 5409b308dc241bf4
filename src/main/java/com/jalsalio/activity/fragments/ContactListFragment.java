/*
 * Shows a searchable contact list, either global connections (content type 0) or a space's members
 * (content type 1), read from the local contact provider through a cursor loader. Its settings
 * live in a ContactState that is looked up in getStore() under the class name, or built once from
 * the activity intent and the fragment arguments and put there. setupSearchAndLoader wires the
 * search field, the receiver and the loader. resetAfterStop sends an API request for one page at
 * an offset, and the receiver restarts the loader when it answers. onLoadFinished then rebuilds
 * the adapter from the new cursor, and typing reaches applySearchQuery through onTextChanged.
 */
package com.jalsalio.activity.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.jalsalio.R;
import com.jalsalio.activity.adapters.ItemsEndlessAdapter;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.PodioSdk;
import com.jalsalio.sdk.domain.Space3;
import com.jalsalio.service.ApiIntents;
import com.jalsalio.service.handler.ProfileHandler;
import com.jalsalio.service.receiver.ReceiverWithHandler;
import app.provider.PodioContract;

import org.codehaus.jackson.JsonNode;

public class ContactListFragment extends SwipeListFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, TextWatcher {

	/**
	 * Mutable settings of one list: content type, space id, the contact-type filter, the search
	 * query, whether the search analytics event has fired, the last tapped row and the space's
	 * migration flag. Defaults are content type 0, types "user" and an empty query, so a fresh
	 * state means the global, unfiltered list.
	 */
	public static class ContactState {

		private int contentType = 0;

		private int spaceId;

		private boolean spaceRegular = false;

		/**
		 * Comma-separated list that onCreateLoader turns into a quoted IN list, e.g. "user,space"
		 * becomes 'user','space'; space lists (content type 1) get "user,space", others keep
		 * "user".
		 */
		private String contactTypes = "user";

		private String searchQuery = "";

		/**
		 * Set once the first search on this screen has been reported, so later keystrokes do not
		 * report again; onStart and onItemClick clear it.
		 */
		private boolean searchTracked;

		/**
		 * List position of the last opened contact; onActivityResult uses it to pick the row to
		 * remove or refresh and the page to reload.
		 */
		private int lastClickedPosition;

		/**
		 * Filled from the space lookup in initState; when true the create-contact action is
		 * hidden.
		 */
		private boolean contactMigrated;

		public String getContactTypes() {
			return contactTypes;
		}

		public int getContentType() {
			return contentType;
		}

		public int getLastClickedPosition() {
			return lastClickedPosition;
		}

		public String getSearchQuery() {
			return searchQuery;
		}

		public int getSpaceId() {
			return spaceId;
		}

		public boolean isContactMigrated() {
			return contactMigrated;
		}

		public boolean isSearchTracked() {
			return searchTracked;
		}

		public boolean isSpaceRegular() {
			return spaceRegular;
		}

		public void setContactTypes(String contactTypes) {
			this.contactTypes = contactTypes;
		}

		public void setContentType(int contentType) {
			this.contentType = contentType;
		}

		public void setContactMigrated(boolean contactMigrated) {
			this.contactMigrated = contactMigrated;
		}

		public void setSpaceRegular(boolean spaceRegular) {
			this.spaceRegular = spaceRegular;
		}

		public void setLastClickedPosition(int position) {
			lastClickedPosition = position;
		}

		public void setSearchQuery(String query) {
			searchQuery = query;
		}

		public void setSearchTracked(boolean searchTracked) {
			this.searchTracked = searchTracked;
		}

		public void setSpaceId(int spaceId) {
			this.spaceId = spaceId;
		}
		
		@Override
		public String toString() {
			return "ContactState [contentType=" + contentType + ", spaceId="
					+ spaceId + ", contactTypes=" + contactTypes
					+ ", searchQuery=" + searchQuery + ", isSpaceRegular="
					+ spaceRegular + ", lastClickedPositionInList="
					+ lastClickedPosition + ", searchTrackingFired="
					+ searchTracked + "]";
		}

	}

	/**
	 * Columns read for each row of the cursor handed to ItemsEndlessAdapter.
	 */
	public static final String[] PROJECTION = new String[] {
			"_id", "user_id",
			"type", "name", "avatar",
			"content_type", "space_id" };

	/**
	 * Case-insensitive ascending order by name, so search results and full lists sort the same
	 * way.
	 */
	public static final String SORT_ORDER_NAME = "name COLLATE NOCASE ASC";

	private static final String TAG = SwipeListFragment.class.getName();

	/**
	 * The one loader id used by initLoader, restartLoader and destroyLoader in this fragment.
	 */
	private static final int LOADER_ID = 0;

	private ReceiverWithHandler receiver;

	private ApiIntents service;

	private ItemsEndlessAdapter adapter;

	private EditText searchBar;

	private LoaderManager loaderManager;

	private ContactState state;

	/**
	 * Only the regular-space flag goes into the arguments; initState reads it back when no stored
	 * state exists yet.
	 */
	public static ContactListFragment newInstance(boolean spaceRegular) {

		ContactListFragment fragment = new ContactListFragment();

		Bundle fragmentBundle = new Bundle();
		fragmentBundle.putBoolean("space_is_regular",
				spaceRegular);

		fragment.setArguments(fragmentBundle);

		return fragment;
	}

	/**
	 * Stores the query, optionally mirrors it into the search field, then reloads from the first
	 * page.
	 */
	private void applySearchQuery(boolean fieldUpdateNeeded, String searchQuery) {

		state.setSearchQuery(searchQuery);

		// Callers pass false when the text came from the field itself, since setText on the
		// EditText would call the TextWatcher again.
		if (fieldUpdateNeeded && searchBar != null) {

			searchBar.setText(state.getSearchQuery());
		}

		// With no adapter yet (before the first load or after onDestroyView) only the state
		// changes, but the reload below still runs.
		if (adapter != null) {

			adapter.setFilter(state.getSearchQuery());

			// The search is reported at most once until searchTracked is cleared, under a
			// different screen name for space lists (content type 1) and global lists.
			if (!state.isSearchTracked()) {

				state.setSearchTracked(true);

				if (state.getContentType() == 1) {

					PodioApplication.trackScreen(
							"contacts.space_search",
							"contacts");

				}

				else {

					PodioApplication.trackScreen(
							"contacts.global_search",
							"contacts");
				}

			}

		}

		// A new query reloads from offset 0.
		resetAfterStop(0);
	}

	// rounds the position down to the start of its page of 20
	private int pageStart(int position) {

		final int pageSize = 20;

		// Integer division drops the remainder, e.g. position 47 gives 47 / 20 = 2, times 20 = 40.
		return position / pageSize * pageSize;
	}

	/**
	 * Can run from an SDK callback, so it returns early if the fragment is no longer added. The
	 * saved query is written before the listener is added, so restoring it does not start a new
	 * search.
	 */
	private void setupSearchAndLoader() {

		if (!isAdded()) {
			return;
		}

		searchBar.setText(state.getSearchQuery());
		searchBar.addTextChangedListener(this);

		if (state.getSpaceId() > 0) {

			searchBar.setHint(R.string.search_members);
		}

		else {

			searchBar.setHint(R.string.search_connections);
		}

		createReceiver();

		// initLoader reuses a loader already registered under LOADER_ID and only otherwise calls
		// onCreateLoader.
		loaderManager = getLoaderManager();
		loaderManager.initLoader(LOADER_ID, null, this);
	}

	private void createReceiver() {

		// Receiver for every request sent by resetAfterStop; the ProfileHandler is built with this
		// list's space id and content type.
		receiver = new ReceiverWithHandler(new Handler(), new ProfileHandler(
				state.getSpaceId(), state.getContentType()), getActivity()) {

			// Last status code reported through onResult; handleError checks it for 403, shows the
			// no-access toast once and sets it back to 200.
			int resultCode = 200;

			@Override
			public void onSuccess(JsonNode result) {

				// The callback can arrive after the activity is gone, so the reload is skipped
				// then.
				if (ContactListFragment.this.isActivityGone()) {
					return;
				}

				if (loaderManager != null) {
					loaderManager.restartLoader(
							LOADER_ID, null, ContactListFragment.this);
				}

			}

			@Override
			public boolean handleError(boolean execute, JsonNode result) {

				// The loader restarts on failure too, so the list shows whatever rows the provider
				// already holds.
				if (loaderManager != null) {
					loaderManager.restartLoader(
							LOADER_ID, null, ContactListFragment.this);
				}

				if (resultCode == 403) {

					Toast.makeText(getContext(),
							R.string.no_access_workspace, Toast.LENGTH_LONG)
							.show();
					resultCode = 200;

					// Only a 403 result returns true here; every other error returns false.
					return true;
				}

				return false;
			}

			@Override
			public void onResult(int code, String message) {
				resultCode = code;
			}
		};
	}

	/**
	 * Takes one of three paths: reuse the state field, take a stored state, or build a new one.
	 * Only a new state with a positive space id in a regular space defers setupSearchAndLoader to
	 * the getSuperSpace callback; every other path calls it directly. The new state is stored at
	 * once, before that request answers.
	 */
	private void initState() {

		if (state == null) {

			state = (ContactState) getStore().get(ContactState.class.getName());

			if (state == null) {

				state = new ContactState();

				final Intent startIntent = getActivity().getIntent();
				state.setContentType(startIntent.getIntExtra("content_type",
						0));
				state.setSpaceRegular(getArguments().getBoolean(
						"space_is_regular", false));

				// The space id is read only for content type 1, so global lists keep space id 0
				// and the "user" type filter.
				if (state.getContentType() == 1) {

					state.setSpaceId(startIntent.getIntExtra("space_id",
							0));
					state.setContactTypes("user,space");
				}

				if (state.getSpaceId() > 0 && state.isSpaceRegular()) {

					// the list is set up once the space's migration state is known
					PodioSdk.spaces
							.getSuperSpace(state.getSpaceId())
							.withErrorListener(new ApiRequest.ErrorListener() {
								@Override
								public boolean onErrorOccurred(Throwable error) {
									Log.e("Contacts list", Log.getStackTraceString(error));
									// On failure the list is still set up, with the migration flag
									// left false.
									setupSearchAndLoader();
									return false;
								}
							}).withResultListener(
									new ApiRequest.ResultListener<Space3>() {
										@Override
										public boolean onRequestPerformed(Space3 space) {

											// A null migration object counts as not migrated.
											if (space.getContactMigration() != null && space.getContactMigration().isMigrated())
											{
												state.setContactMigrated(true);
											}

											setupSearchAndLoader();

											return true;
										}
									});
				} else {
					setupSearchAndLoader();
				}

				getStore().put(ContactState.class.getName(), state);

			}

			else {
				setupSearchAndLoader();
			}
		}

		else {
			setupSearchAndLoader();
		}

		// Enables onCreateOptionsMenu, which reads the state set above.
		setHasOptionsMenu(true);
	}

	@Override
	public void markRefreshed() {

		Log.v(TAG, "refreshing everything");
		// Reloads from offset 0 without calling the superclass method.
		resetAfterStop(0);
	}

	@Override
	protected CharSequence getEmptyTitle() {
		return null;
	}

	@Override
	protected CharSequence getEmptyDescription() {
		return null;
	}

	@Override
	public void resetAfterStop(int startOffset) {
		super.resetAfterStop(startOffset);

		Log.v(TAG, state.toString());
		Log.v(TAG, "refreshing from index offset: " + startOffset);

		if (state.getSearchQuery().length() > 0) {

			if (state.getContentType() == 0) {

				openHostScreen(service.searchContacts(startOffset, state.getSearchQuery(), true,
						receiver));

			}

			else {

				openHostScreen(service.searchSpaceContacts(state.getSpaceId(), startOffset,
						state.getContactTypes(), false, state.getSearchQuery(),
						receiver));
			}

		}

		else {

			if (state.getContentType() == 0) {

				openHostScreen(service.getContacts(startOffset, receiver));

			}

			else {

				openHostScreen(service.getContactsByType(state.getSpaceId(), startOffset,
						state.getContactTypes(), receiver));
			}
		}
	}

	/**
	 * Only onTextChanged is used; the other two watcher callbacks are empty.
	 */
	@Override
	public void afterTextChanged(Editable text) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		if (isActivityGone()) {
			return;
		}

		// The list replaces the progress view once there are rows or an earlier load has finished,
		// so an empty first cursor keeps the spinner until the API answers.
		if (data.getCount() > 0 || loaded) {
			showList();
		}

		if (data.isClosed()) {
			Log.d("ClosedCursor", getClass().getSimpleName()
					+ "::onLoadFinished() called with closed cursor");
		}

		else {

			// The first adapter restores the position saved across orientation change; later
			// replacements keep the current scroll position.
			SwipeScrollRestoreMode restoreMode = adapter == null
					? SwipeScrollRestoreMode.RETAIN_ORIENTATION_STATE_POSITION
					: SwipeScrollRestoreMode.RETAIN_CURRENT_POSITION;

			// A new adapter is built for each cursor and given the shared page state and the
			// current filter.
			adapter = new ItemsEndlessAdapter(state.getContentType(),
					state.getContactTypes(), state.getSpaceId(), getActivity(), data);
			adapter.setPageState(getPositionState().getPageState());
			adapter.setFilter(state.getSearchQuery());

			setAdapterWithMode(adapter, restoreMode);
		}

		// The first cursor comes from local rows only, so markRefreshed then fetches page 0 from
		// the API.
		if (!loaded) {
			Log.v(TAG, "onLoadFinished refresh");
			markRefreshed();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initState();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Results are handled only for space lists; the global list ignores them.
		if (state.getSpaceId() <= 0) {
			return;
		}

		// after the contact was created reload the list
		else if (resultCode == Activity.RESULT_OK) {

			// 1001 comes from the create-contact action and reloads the page holding the last
			// tapped position, which is 0 if nothing was tapped.
			if (requestCode == 1001) {

				resetAfterStop(pageStart(state.getLastClickedPosition()));
			}

			// applicable when coming back from contact profile
			else if (requestCode == 994
					&& data != null) {

				if (TextUtils.equals(data.getAction(),
						"android.intent.action.DELETE")) {

					adapter.removeItem(state.getLastClickedPosition());
					resetAfterStop(pageStart(state.getLastClickedPosition()));
				}

				if (TextUtils.equals(data.getAction(),
						"android.intent.action.EDIT")) {

					adapter.refreshItem(state.getLastClickedPosition());
					resetAfterStop(pageStart(state.getLastClickedPosition()));
				}
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// service is set here, before onActivityCreated calls initState, which can reach
		// resetAfterStop.
		service = PodioApplication.getService();
	}

	/**
	 * Builds one of four provider queries. With no space and no query it matches type 'user' and
	 * the content type; with a space it matches the type list, content type and space id; a query
	 * with a space matches the type list, a name LIKE %query% and the space id; a query without a
	 * space matches type 'user' and the name. The limit parameter comes from the page state's
	 * SQLite total limit.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {

		if (isActivityGone()) {
			return null;
		}

		if (adapter == null || !loaded) {
			showProgress();
		}

		final String providerFilter;

		// append single quotes for query
		StringBuffer quotedCollector = new StringBuffer();

		// Quotes each type and drops the last comma, e.g. "user,space" gives 'user','space'.
		String[] typesPlural = state.getContactTypes().split(",");
		for (String type : typesPlural) {
			quotedCollector.append("'" + type + "',");
		}

		if (quotedCollector.length() >= 1) {
			providerFilter = quotedCollector.substring(0,
					quotedCollector.length() - 1);
		}

		else {
			providerFilter = state.getContactTypes();
		}

		String selection = "type=? AND content_type=?";
		String[] selectionArgs = new String[] {
				"user", String.valueOf(state.getContentType()), };

		if (state.getSpaceId() > 0) {

			selection = "type IN (" + providerFilter + ") AND "
					+ "content_type=? AND "
					+ "space_id=?";
			selectionArgs = new String[] { String.valueOf(state.getContentType()),
					String.valueOf(state.getSpaceId()), };
		}

		if (state.getSearchQuery() != null && state.getSearchQuery().length() > 0) {

			if (state.getSpaceId() > 0) {

				selection = "type IN (" + providerFilter + ") AND "
						+ "name LIKE? AND "
						+ "space_id=?";
				selectionArgs = new String[] { "%" + state.getSearchQuery() + "%",
						String.valueOf(state.getSpaceId()), };
			}

			else {

				selection = "type=? AND name LIKE?";
				selectionArgs = new String[] {
						"user",
						"%" + state.getSearchQuery() + "%", };
			}

		}

		Log.v(TAG, getPositionState().toString());
		return new CursorLoader(getActivity(), PodioContract.CONTACT_URI
				.buildUpon()
				.appendQueryParameter("limit",
						String.valueOf(getPositionState().getPageState()
								.getSqliteTotalLimit())).build(), PROJECTION,
				selection, selectionArgs, SORT_ORDER_NAME);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Global lists get the global menu. In a space the create-contact action shows only when
		// the space is regular and its contacts are not migrated.
		if (state.getContentType() == 0) {

			inflater.inflate(R.menu.actionbar_contacts_global, menu);
		}

		else {

			inflater.inflate(R.menu.actionbar_contacts_workspace, menu);

			if (!state.isContactMigrated()) {

				menu.findItem(R.id.actionbar_create_contact).setVisible(
						state.isSpaceRegular());
			}

			else {

				menu.findItem(R.id.actionbar_create_contact).setVisible(false);
			}

		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View root = inflater.inflate(R.layout.fra_contacts, container,
				false);

		// listView and progressSwitcher are fields set here for the inherited list code.
		searchBar = (EditText) root.findViewById(R.id.search_bar);

		listView = (ListView) root.findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		progressSwitcher = (ViewSwitcher) root
				.findViewById(R.id.list_progress_switcher);
		final View emptyView = root.findViewById(R.id.list_empty_layout);

		final TextView emptyViewTitle = (TextView) emptyView
				.findViewById(R.id.empty_title);

		// Both getters return null in this class, so the texts from the layout stay.
		final CharSequence descriptionText = getEmptyDescription();
		if (descriptionText != null) {
			emptyViewTitle.setText(descriptionText);
		}

		final TextView emptyViewDescription = (TextView) emptyView
				.findViewById(R.id.empty_description);

		final CharSequence titleText = getEmptyTitle();
		if (titleText != null) {
			emptyViewDescription.setText(titleText);
		}

		listView.setEmptyView(emptyView);
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Destroying the loader and nulling loaderManager makes later receiver callbacks skip the
		// restart, and clearing the adapter makes the next load use the orientation restore mode.
		if (loaderManager != null) {
			loaderManager.destroyLoader(LOADER_ID);
			loaderManager = null;
		}
		adapter = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parentList, View view,
			int position, long mid) {

		// A negative id marks a row whose contact is unknown. Otherwise the position is saved for
		// onActivityResult, the profile opens with request code 994, and search tracking is
		// cleared so the next search is reported again.
		if (mid > -1) {

			final Intent intent = ActivityIntents.userProfileIntent(mid + "",
					false, state.getContentType());

			state.setLastClickedPosition(position);
			startActivityForResult(intent, 994);

			state.setSearchTracked(false);
		}

		else {
			Log.e(TAG, "couldn't open contact as the ID was unknown: " + mid);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i,
			long l) {
		// Long presses are not consumed.
		return false;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

		// The local variable hides the field; the cursor is detached from whatever adapter the
		// list shows, then the list is cleared with the TOP_ROW mode.
		final ItemsEndlessAdapter adapter = (ItemsEndlessAdapter) getListAdapter();
		if (adapter != null) {
			adapter.setCursor(null);
		}

		SwipeListFragment.SwipeScrollRestoreMode restoreMode = SwipeScrollRestoreMode.TOP_ROW;

		setAdapterWithMode(null, restoreMode);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.actionbar_create_contact: {

			Log.v("ContactListFragment", "" + state.getSpaceId());

			// Request code 1001 is matched in onActivityResult to reload the list after a contact
			// is created.
			startActivityForResult(
					ActivityIntents.createContactIntent("", state.getSpaceId(),
							getActivity()), 1001);
			return true;
		}
		case R.id.actionbar_refresh: {

			// Refresh calls openHostPrimary and then markRefreshed, which reloads from offset 0.
			openHostPrimary();

			markRefreshed();

			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Each start reports the list screen and allows one more search report.
		state.setSearchTracked(false);

		if (state.getContentType() == 1) {

			PodioApplication.trackScreen("contacts.space_list",
					"contacts");
		}

		else {

			PodioApplication.trackScreen("contacts.global_list",
					"contacts");
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// false because the text already comes from the field.
		applySearchQuery(false, s.toString());
	}

}
