/*
 * Shows a stream list for an organization or a space: a CursorLoader reads stored stream rows and
 * displays them, and a network refresh updates those rows. When the first cursor arrives and no
 * initial refresh has been launched, a request is sent through the API with mReceiver. On success
 * or failure, the receiver restarts the loader so the list is queried again. Content type 0
 * filters rows by org_id, and any other value filters by space_id. onCreate must run before
 * onActivityCreated, because the loader reads the ids and content type that onCreate takes from
 * the activity intent.
 */
package com.jalsalio.activity.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.jalsalio.R;
import com.jalsalio.activity.adapters.EndlessStreamListAdapter;
import com.jalsalio.activity.builders.ActivityIntentBuilder;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.rest.Podio;
import com.jalsalio.service.API;
import com.jalsalio.service.handler.StreamItemHandler;
import com.jalsalio.service.receiver.DataReceiver;

import org.codehaus.jackson.JsonNode;

public class StreamListFragment extends PodioListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Single loader id, so that init, restart and destroy all act on the same loader.
	 */
	private static final int PODIO_LIST_CURSOR_LOADER = 0;

	// The sort order for the returned rows
	public static final String STREAM_SORT_ORDER = "last_update_on DESC";

	@SuppressWarnings("unused")
	private static final String TAG = "StreamListFragment";

	/**
	 * Built once in onCreate and passed to every refresh request, so all responses come back
	 * through the same callbacks.
	 */
	private DataReceiver mReceiver;

	/**
	 * Set in onActivityCreated and nulled in onDestroyView. The receiver checks it for null, so a
	 * response that arrives after the view is gone restarts nothing.
	 */
	private LoaderManager mLoaderManager;

	// Organization or space we are listing
	private int mSpaceId = 0;

	// Space name
	private String mSpaceName;

	// Content type to list
	private int mContentType;

	/**
	 * Replaced with a new adapter on each finished load. While it is null, onCreateLoader shows
	 * the progress indicator.
	 */
	EndlessAdapter mAdapter;

	private API mApi;

	public static StreamListFragment newInstance() {
		StreamListFragment result = new StreamListFragment();
		return result;
	}

	/**
	 * Content type 1 opens the space form with the current id and name. Any other type opens the
	 * global form.
	 */
	private void addStatus() {
		Intent addStatusIntent;

		Activity activity = getActivity();
		if (mContentType == 1)
			addStatusIntent = ActivityIntentBuilder.buildStatusAddSpaceIntent(
					activity, mSpaceId, mSpaceName);
		else
			addStatusIntent = ActivityIntentBuilder
					.buildStatusAddGlobalIntent(activity);

		addStatusIntent.putExtra("finish_as_back_behaviour", true);
		activity.startActivityForResult(addStatusIntent, 987);
	}

	@Override
	protected CharSequence getEmptyDescription() {
		return null;
	}

	@Override
	protected CharSequence getEmptyTitle() {
		return getText(R.string.list_empty_title_stream);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mLoaderManager = getLoaderManager();

		// Prepare the loader. Either re-connect with an existing one,
		// or start a new one.
		mLoaderManager.initLoader(PODIO_LIST_CURSOR_LOADER, null, this);

		// Rebuilds the action bar menu, so the search item's visibility follows mContentType.
		getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// We have a actionbar menu
		setHasOptionsMenu(true);

		mResumeSkipRefreshTime = 600000L;

		Activity activity = getActivity();
		Intent intent = activity.getIntent();

		// A missing extra yields 0, which selects the organization stream and the org_id filter.
		mContentType = intent.getIntExtra("content_type", 0);

		mSpaceId = intent.getIntExtra("space_id", 0);

		mSpaceName = intent.getStringExtra("space_name");

		// Create handle to Podio API
		mApi = PodioApplication.getAPI();

		// Response handler.
		StreamItemHandler streamItemHandler = new StreamItemHandler(
				mContentType, mSpaceId);
		streamItemHandler.clearDBBeforeInsert(true);

		mReceiver = new DataReceiver(new Handler(), streamItemHandler,
				getActivity()) {
			// Last status passed to onServerResponse, starting at 200; onFailure reads it to
			// choose its result.
			int resultCode = 200;

			@Override
			public void onServerResponse(int resultCode, String resultName) {
				this.resultCode = resultCode;
			}

			@Override
			public void onChildPostExecute(JsonNode jsonData) {

				// Re-queries the provider so newly stored rows appear. Nothing is restarted once
				// the activity is gone or the view has been destroyed.
				if (!StreamListFragment.this.isActivityNull() && mLoaderManager != null) {
					mLoaderManager.restartLoader(PODIO_LIST_CURSOR_LOADER,
							null, StreamListFragment.this);
				}
			}

			@Override
			public boolean onFailure(boolean isDataSavedFromServer,
					JsonNode jsonData) {
				boolean success = true;
				if (mLoaderManager != null) {
					mLoaderManager.restartLoader(PODIO_LIST_CURSOR_LOADER,
							null, StreamListFragment.this);
				}

				// A 403 shows a toast, then resets the code to 200 so a later failure is not read
				// as a 403, and returns true. Any other code returns false.
				if (resultCode == 403) {
					int resId = R.string.no_access_workspace;
					Toast.makeText(getContext(), resId,
							Toast.LENGTH_LONG).show();
					resultCode = 200;
				} else
					success = false;
				return success;
			}

		};
	}

	/**
	 * Returns null when the activity is gone. For example, content type 0 with space id 42 gives
	 * the selection "org_id =?" with the argument "42". A space id of 0 applies no filter, so all
	 * stream rows match. The URI carries limit=10, and rows are sorted newest last_update_on
	 * first.
	 */
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;

		if (!isActivityNull()) {
			// Progress is shown only before the first adapter exists or while no initial refresh
			// has been launched.
			if (mAdapter == null || mInitialRefreshLaunched == false) {
				showListProgressLoader();
			}

			String selection = null;
			String selectionArg[] = null;

			if (mSpaceId > 0) {
				if (mContentType == 0) {
					selection = "org_id =?";
				} else {
					selection = "space_id =?";
				}
				selectionArg = new String[] { String.valueOf(mSpaceId) };
			}
			Uri uri = Podio.CONTENT_URI_STREAM_OBJECT;
			loader = new CursorLoader(getActivity(),
					uri.buildUpon()
							.appendQueryParameter("limit",
									String.valueOf(10))
							.build(), null, selection, selectionArg,
					STREAM_SORT_ORDER);
		}
		return loader;

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu, this adds items to the action bar if it is present.
		inflater.inflate(R.menu.actionbar_stream, menu);

		// Search is offered only for content type 1, and is hidden for every other type.
		if (mContentType == 1) {
			MenuItem searchItem = menu.findItem(R.id.actionbar_search);
			searchItem.setVisible(true);
		} else {
			MenuItem searchItem = menu.findItem(R.id.actionbar_search);
			searchItem.setVisible(false);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		mListView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.color_grey_f0f0f0)));
		mListView.setDividerHeight(getResources().getDimensionPixelSize(
				R.dimen.one_dp));

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (mLoaderManager != null) {
			// Destroying the loader and nulling the manager stops late receiver callbacks from
			// restarting it.
			mLoaderManager.destroyLoader(PODIO_LIST_CURSOR_LOADER);
			mLoaderManager = null;
		}
		mAdapter = null;
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		// Clear the data in the adapter.
		EndlessStreamListAdapter adapter = (EndlessStreamListAdapter) getListAdapter();
		// Drops the adapter's cursor before the adapter is detached.
		if (adapter != null) {
			adapter.changeCursor(null);
		}
		setListAdapter(null, false);

	}

	/**
	 * Wraps each delivered cursor in a fresh adapter. An empty cursor keeps the spinner until the
	 * initial refresh has been launched. The first load starts the network refresh whenever
	 * mInitialRefreshLaunched is false.
	 */
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
		if (!isActivityNull()) {

			if ((data.getCount() > 0) || mInitialRefreshLaunched) {
				hideListProgressLoader();
			}

			mAdapter = new EndlessStreamListAdapter(mContentType,
					mSpaceId, getActivity(), data);

			setListAdapter(mAdapter, true);

			if (mInitialRefreshLaunched == false) {
				refresh();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int itemId = item.getItemId();

		switch (itemId) {
		case R.id.actionbar_refresh: {
			startActionBarRefreshAnimation();
			refresh();
			break;
		}

		case R.id.actionbar_add_status: {
			addStatus();
			break;
		}

		default:
			// Items not handled here go to the superclass, and its answer is returned.
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	public void refresh() {
		super.refresh();

		Intent intent = null;
		if (mContentType == 0) {
			intent = mApi.getOrgStream(mSpaceId, 0, mReceiver);
		} else {
			intent = mApi.getSpaceStream(mSpaceId, 0, mReceiver);
		}
		startAPIService(intent);
	}
}
