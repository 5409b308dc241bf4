/*
 * Shows a searchable list of contacts, either global (content type 0) or for one space (content
 * type 1, read from the host activity's intent along with the space id and name). A cursor loader
 * queries the local contacts provider, and each finished load wraps the cursor in a new endless
 * adapter. While the initial refresh has not launched, a finished load calls refresh, which starts
 * an API request; the receiver restarts the loader when that request completes or fails, so the
 * list is rebuilt from the provider. Typing in the search bar goes through doMySearch, which
 * stores the query, hands it to the adapter and refreshes. In pick mode a click returns the chosen
 * contact to the caller; otherwise it opens the contact and removes or updates its row when that
 * screen returns.
 */
package com.jalsalio.activity.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import com.jalsalio.PodioLog;
import com.jalsalio.R;
import com.jalsalio.activity.PodioActionBarActivity;
import com.jalsalio.activity.PodioActivity;
import com.jalsalio.activity.adapters.ItemsCursorAdapter;
import com.jalsalio.activity.adapters.EndlessContactListAdapter_OLD;
import com.jalsalio.activity.builders.ActivityIntentBuilder;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.rest.Podio;
import com.jalsalio.service.API;
import com.jalsalio.service.handler.ContactsHandler;
import com.jalsalio.service.receiver.DataReceiver;

import org.codehaus.jackson.JsonNode;

public class ContactListFragment_OLD extends PodioListFragment_OLD implements LoaderManager.LoaderCallbacks<Cursor>, TextWatcher {

	/**
	 * Passed to the loader as the sort order, so names sort alphabetically without regard to case.
	 */
	public static final String CONTACT_SORT_ORDER = "name COLLATE NOCASE ASC";
	/**
	 * Columns requested from the contacts provider for every row the loader returns.
	 */
	public static final String[] CONTACT_PROJECTIONS = new String[] { 
		"_id", 
		"user_id", 
		"type",
		"name", 
		"avatar", 
		"content_type",
		"space_id" 
	};

	/**
	 * Row cap sent to the provider as a "limit" query parameter on the contacts URI.
	 */
	private static final int limit = 20;

	private API api;

	/**
	 * Position of the row last opened for viewing; read back when request code 994 returns, to
	 * remove or update that row.
	 */
	private int lastClickedPositionInList;

	/**
	 * Set in onActivityCreated and nulled in onDestroyView; the receiver callbacks check it, so
	 * results arriving after the view is gone do not restart the loader.
	 */
	private LoaderManager loaderManager;
	private static final int PODIO_LIST_CURSOR_LOADER = 0;
	/**
	 * Current search text, where an empty string means no filter; it is reset to "" in onAttach,
	 * onCreate and onDestroyView, and refresh calls length() on it, so it must not be null.
	 */
	private String searchQuery;

	private DataReceiver receiver;
	/**
	 * Comma-separated contact types, "user" by default and "user,space" when the intent's
	 * content_type is 1; expanded into the SQL IN list and passed to the adapter and the space API
	 * call.
	 */
	private String contactTypes = "user";
	/**
	 * 0 selects the global list, 1 a space list; taken from the intent's content_type extra.
	 */
	private int mContentType = 0;

	private EndlessContactListAdapter_OLD mAdapter;
	private int spaceId;
	private EditText searchBar;
	private String spaceName;
	/**
	 * Drives the visibility of the create-contact item in the space menu; changed only through
	 * setIsSpaceRegular.
	 */
	private boolean isSpaceRegular = false;

	/**
	 * Keeps the search analytics event to at most one per start; cleared in onStart and after a
	 * contact is opened.
	 */
	private boolean searchTrackingFired;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only a space list (content type 1) also reads the space id and name and widens the types
		// to users and spaces.
		Intent intent = activity.getIntent();
		mContentType = intent.getIntExtra("content_type", 0);
		if (mContentType == 1) {
			spaceId = intent.getIntExtra("space_id", 0);
			contactTypes = "user" + "," + "space";
			spaceName = intent.getStringExtra("space_name");
		}

		this.searchQuery = "";
	}


	public static ContactListFragment_OLD newInstance() {
		ContactListFragment_OLD fragment = new ContactListFragment_OLD();
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Kept so the receiver callbacks can restart loader 0 and onDestroyView can destroy it.
		this.loaderManager = getLoaderManager();
		loaderManager.initLoader(PODIO_LIST_CURSOR_LOADER, null, this);
	}


	/**
	 * Stores the flag, then asks the activity to rebuild its options menu so onCreateOptionsMenu
	 * applies it to the create-contact item.
	 */
	public void setIsSpaceRegular (PodioActionBarActivity actionActivity, boolean isRegular) {
		this.isSpaceRegular = isRegular;
		actionActivity.supportInvalidateOptionsMenu();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		Activity activity = getActivity();
		Intent intent = activity.getIntent();
		// Repeats the intent reads from onAttach but leaves contactTypes as onAttach set it.
		mContentType = intent.getIntExtra("content_type", 0);

		if (mContentType == 1) {
			spaceId = intent.getIntExtra("space_id", 0);
			spaceName = intent.getStringExtra("space_name");
		}

		this.searchQuery = "";

		// The receiver posts API results through a Handler made on the calling thread; it records
		// the last result code in onServerResponse and reloads the cursor on completion or
		// failure.
		receiver = new DataReceiver(new Handler(), new ContactsHandler(spaceId, mContentType), getActivity()) {

			private static final String TAG = "ContactsHandler";

			private int resultCode = 200;

			@Override
			public boolean onFailure(boolean errorPropagate, JsonNode errorResponse) {
				// A failure always restarts the loader when the manager exists; only a recorded
				// 403 shows the no-access toast, resets the code to 200 so a later non-403 failure
				// shows no toast, and returns true.
				boolean handle = false;

				if (loaderManager != null) {
					loaderManager.restartLoader(PODIO_LIST_CURSOR_LOADER, null,
							ContactListFragment_OLD.this);
				}

				if (resultCode == 403) {
					Toast.makeText(getContext(), R.string.no_access_workspace, Toast.LENGTH_LONG).show();
					resultCode = 200;
					handle = true;
				}

				return handle;
			}

			@Override
			public void onServerResponse(int resultCode, String serviceName) {
				this.resultCode = resultCode;
			}

			@Override
			public void onChildPostExecute(JsonNode node) {
				// Skips the reload once the activity is gone or the view has been destroyed.
				if (ContactListFragment_OLD.this.isActivityNull() || loaderManager == null) return;
				loaderManager.restartLoader(PODIO_LIST_CURSOR_LOADER, null, ContactListFragment_OLD.this);
			}
		};

		this.api = PodioApplication.getAPI();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fra_contacts, container, false);
		// The stored query is written before the listener is attached, so restoring it does not
		// start a search.
		searchBar = (EditText) v.findViewById(R.id.search_bar);
		searchBar.setHint(R.string.search_contacts);
		searchBar.setText(searchQuery);
		searchBar.addTextChangedListener(this);

		this.mListView = (ListView) v.findViewById(android.R.id.list);
		this.mListView.setOnItemClickListener(this);
		this.mListView.setOnItemLongClickListener(this);

		this.mProgressSwitcher = (ViewSwitcher) v.findViewById(R.id.list_progress_switcher);
		View emptyLayout = v.findViewById(R.id.list_empty_layout);

		TextView emptyView = (TextView) emptyLayout.findViewById(R.id.empty_title);
		// Subclasses may supply empty-state text through getEmptyTitle and getEmptyDescription; a
		// null result leaves the layout's text in place.
		CharSequence emptyTitle = getEmptyTitle();
		if (emptyTitle != null) {
			emptyView.setText(emptyTitle);
		}

		emptyView = (TextView) emptyLayout.findViewById(R.id.empty_description);
		CharSequence emptyDescription = getEmptyDescription();
		if (emptyDescription != null) {
			emptyView.setText(emptyDescription);
		}

		mListView.setEmptyView(emptyLayout);
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Search tracking is re-armed on every start, and the list-view event is chosen by mode.
		searchTrackingFired = false;
		if (mContentType == 1) {
			PodioApplication.trackEvent("contacts.space_list", "contacts");
		} else {
			PodioApplication.trackEvent("contacts.global_list", "contacts");
		}
	}

	protected CharSequence getEmptyTitle() {
		return null;
	}

	protected CharSequence getEmptyDescription() {
		return null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (loaderManager != null) {
			this.loaderManager.destroyLoader(PODIO_LIST_CURSOR_LOADER);
			this.loaderManager = null;
		}
		mAdapter = null;
		this.searchQuery = "";
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		if (isActivityNull())
			return null;

		// Progress shows while there is no adapter yet or the initial refresh has not launched.
		if (mAdapter == null || !mInitialRefreshLaunched) {
			showListProgressLoader();
		}

		// Quotes each type and joins them with commas, dropping the trailing comma: "user,space"
		// becomes 'user','space'. split always yields at least one element, so the buffer is never
		// empty and the trim always runs.
		String contactTypesParams = contactTypes;
		StringBuffer contactTypesBuffer = new StringBuffer();
		String[] contactTypesArray = contactTypes.split(",");
		for (String ct : contactTypesArray) {
			contactTypesBuffer.append("'" + ct + "',");
		}
		if (contactTypesBuffer.length() >= 1) {
			contactTypesParams = contactTypesBuffer.substring(0, contactTypesBuffer.length() - 1);
		}

		// Default selection for the global list: type "user" and the current content type.
		String where = "type" + "=? AND " + "content_type" + "=?";
		String whereParams[] = new String[]{
				"user",
				String.valueOf(mContentType)
		};


		// For a space, the types come from the IN list built above, leaving only content type and
		// space id as arguments.
		if (spaceId > 0) {
			where = "type" + " IN (" + contactTypesParams +
					") AND " + "content_type" + "=? AND " +
					"space_id" + "=?";
			whereParams = new String[]{
					String.valueOf(mContentType),
					String.valueOf(spaceId)
			};
		}

		// A non-empty query replaces the selection with a name match, so "ann" becomes LIKE
		// "%ann%"; in both branches the content_type condition is dropped.
		if (searchQuery != null && searchQuery.length() > 0) {
			if (spaceId > 0) {
				where = "type" + " IN (" + contactTypesParams +
						") AND " + "name" + " LIKE? AND " +
						"space_id" + "=?";
				whereParams = new String[]{
						"%" + searchQuery + "%",
						String.valueOf(spaceId)
				};
			} else {
				where = "type" + "=? AND " + "name" + " LIKE?";
				whereParams = new String[]{
						"user",
						"%" + searchQuery + "%"
				};
			}
		}

		// The loader reads the contacts URI with limit=20 appended, using the chosen selection and
		// the name sort.
		return new CursorLoader(getActivity(),
				Podio.CONTENT_URI_CONTACTS.buildUpon()
				.appendQueryParameter("limit", String.valueOf(limit))
				.build(), CONTACT_PROJECTIONS,
				where, whereParams, CONTACT_SORT_ORDER);

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (isActivityNull())
			return;

		// Progress hides once rows exist or the initial refresh has launched, so an empty provider
		// keeps it showing until then.
		if (data.getCount() > 0 || mInitialRefreshLaunched) {
			hideListProgressLoader();
		}


		// Each load builds a new adapter around the new cursor and passes it the current query.
		mAdapter = new EndlessContactListAdapter_OLD(mContentType, contactTypes, spaceId, getActivity(), data);
		mAdapter.setSearchQuery(searchQuery);

		setListAdapter(mAdapter, true);
		// Until mInitialRefreshLaunched is set, each finished load starts a network refresh.
		if (!mInitialRefreshLaunched) {
			refresh();
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Detaches the cursor from the current adapter before removing the adapter from the list.
		EndlessContactListAdapter_OLD adapter = (EndlessContactListAdapter_OLD) getListAdapter();
		if (adapter != null) {
			adapter.changeCursor(null);
		}
		setListAdapter(null, false);
	}

	/**
	 * shouldSetText true writes the query into the search bar; onTextChanged passes false so the
	 * field is not rewritten while the user types. The analytics event fires at most once per
	 * start and only when an adapter exists; refresh runs in every case.
	 */
	public void doMySearch(boolean shouldSetText, String query) {
		this.searchQuery = query;

		if (shouldSetText) {
			if (searchBar != null) {
				searchBar.setText(searchQuery);
			}
		}

		if (mAdapter != null) {
			mAdapter.setSearchQuery(this.searchQuery);

			if (!searchTrackingFired) {
				searchTrackingFired = true;
				if (this.mContentType == 1) {
					PodioApplication.trackEvent("contacts.space_search", "contacts");
				} else {
					PodioApplication.trackEvent("contacts.global_search", "contacts");
				}
			}
		}

		refresh();
	}


	public void afterTextChanged(Editable s) {

	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * When text in the search field changes, a search is started.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		doMySearch(false, s.toString());
	}

	/**
	 * The mode picks the API call: content type 0 uses getContacts, any other value uses
	 * getSpaceContacts with the space id and types; a non-empty query selects the search variant.
	 * The shared receiver then reloads the cursor.
	 */
	public void refresh() {
		super.refresh();

		if (searchQuery.length() > 0) {
			if (mContentType == 0) {
				this.startAPIService(api.getContacts(0, this.searchQuery, true, receiver));
			} else {
				this.startAPIService(api.getSpaceContacts(spaceId, 0, contactTypes, false, this.searchQuery, receiver));
			}
		} else {
			if (mContentType == 0) {
				this.startAPIService(api.getContacts(0, receiver));
			} else {
				this.startAPIService(api.getSpaceContacts(spaceId, 0, contactTypes, receiver));
			}
		}
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The global and space lists use different menus, and only the space menu has the
		// create-contact item tied to isSpaceRegular.
		if (mContentType == 0) {
			inflater.inflate(R.menu.actionbar_contacts_global, menu);
		} else {
			inflater.inflate(R.menu.actionbar_contacts_workspace, menu);
			menu.findItem(R.id.actionbar_create_contact).setVisible(isSpaceRegular);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.actionbar_refresh:
			startActionBarRefreshAnimation();
			refresh();
			break;
		// Opens the create-contact screen for this space under request code 1001; onActivityResult
		// refreshes when it returns OK.
		case R.id.actionbar_create_contact:
			PodioLog.printInfo("ContactListFragment", spaceId + "");
			Intent intent = ActivityIntentBuilder.buildCreateContactIntent("", spaceId, getActivity());
			startActivityForResult(intent, 1001);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Results are handled only in a space list and only on RESULT_OK: 1001 refreshes, while
		// 994 removes or updates the row at lastClickedPositionInList depending on the returned
		// action, then refreshes.
		if (this.spaceId > 0 && resultCode == Activity.RESULT_OK) {

			if (requestCode == 1001) {
				refresh();
			} else if (requestCode == 994 && intent != null) {

				if (TextUtils.equals(intent.getAction(), Intent.ACTION_DELETE)) {
					mAdapter.removeContactRow(lastClickedPositionInList);
					refresh();
				}

				if (TextUtils.equals(intent.getAction(), Intent.ACTION_EDIT)) {
					mAdapter.updateContactRow(lastClickedPositionInList);
					refresh();
				}
			}
		}
	}


	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PodioActivity activity = (PodioActivity) getActivity();

		// In pick mode the clicked contact is returned to the caller and the activity finishes.
		if (activity.getAction().equals(Intent.ACTION_PICK)) {
			Intent i = new Intent();

			// use_user_id chooses the id returned: the view tag under key -10 as user_remote_id,
			// or else the adapter's row id as profile_id.
			boolean useUserId = activity.getIntent().getBooleanExtra("use_user_id", false);

			int userRemoteId = 0;
			if (useUserId) {
				userRemoteId = (Integer) view.getTag(-10);
			} else {
				userRemoteId = (int) mAdapter.getItemId(position);
			}

			// The name is read from the row's view holder text.
			String usersName = ((ItemsCursorAdapter.ContactViewHolder) view.getTag()).nameView.getText().toString();
			if (useUserId) {
				i.putExtra("user_remote_id", userRemoteId);
			} else {
				i.putExtra("profile_id", userRemoteId);
			}

			String avatarId = (String) view.getTag(-11);
			i.putExtra("avatar_id", avatarId);
			i.putExtra("name", usersName);

			getActivity().setResult(Activity.RESULT_OK, i);
			getActivity().finish();



		} else {
			// Otherwise opens the contact screen under request code 994, remembering the position
			// for the result and re-arming search tracking.
			if (id > -1) {
				Intent intent = ActivityIntentBuilder.buildContactIntent(id + "", false, mContentType);
				this.lastClickedPositionInList = position;
				startActivityForResult(intent, 994);
				searchTrackingFired = false;
			}
		}
	}

}
