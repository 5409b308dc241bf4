/*
 * Shows the apps of one workspace in a grid. It reads them from a local content provider through a
 * cursor loader and fetches fresh data from the server through an API service call. The workspace
 * id is read once from the hosting activity's intent and kept in a state object that the retain
 * fragment holds, so it survives recreation of the fragment. onActivityCreated builds that state
 * and the receiver before starting the loader. Each finished load installs a new cursor adapter
 * and, while mInitialRefreshLaunched is false, triggers a refresh. When that server call completes
 * or fails, the receiver restarts the loader so the grid re-reads the local data.
 */
package com.jalsalio.activity.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.jalsalio.R;
import com.jalsalio.activity.adapters.AppsCursorAdapter;
import com.jalsalio.activity.builders.ActivityIntentBuilder;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.rest.Podio;
import com.jalsalio.service.API;
import com.jalsalio.service.handler.AppDashboardHandler;
import com.jalsalio.service.receiver.DataReceiver;

import org.apache.http.HttpStatus;
import org.codehaus.jackson.JsonNode;

public class AppDashboardFragment extends PodioGridViewFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

	/**
	 * Columns queried for each app row of the selected workspace.
	 */
	private static final String[] APPS_PROJECTIONS = new String[] {
			"_id", "space_id",
			"name", "item_name",
			"icon_id" };

	/**
	 * Apps are listed by their stored position column, smallest first.
	 */
	private static final String APPS_SORT_ORDER = "position ASC";

	/**
	 * Id of the only loader here; initLoader, restartLoader and destroyLoader must all pass this
	 * same id to act on the same loader.
	 */
	private static final int PODIO_LIST_CURSOR_LOADER = 0;

	/**
	 * Retained state of the dashboard: the workspace whose apps are shown.
	 */
	public static class AppDashboardState {
		/**
		 * Workspace id used both as the query filter and as the server request argument; it is 0
		 * when the intent carried no space_id extra.
		 */
		private int spaceId;

		public int getSpaceId() {
			return spaceId;
		}

		public void setSpaceId(int spaceId) {
			this.spaceId = spaceId;
		}
	}

	public static AppDashboardFragment newInstance() {
		AppDashboardFragment fragment = new AppDashboardFragment();
		return fragment;
	}

	/**
	 * Stored in the retain fragment under AppDashboardState's class name, so a recreated fragment
	 * picks up the same object.
	 */
	private AppDashboardState mAppDashboardState;
	private DataReceiver receiver;
	private API api;
	private LoaderManager loaderManager;

	private AppsCursorAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is not called and the refresh action never appears.
		setHasOptionsMenu(true);
		api = PodioApplication.getAPI();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The state must exist first, because the receiver and the loader query both read the
		// space id from it.
		setUpRetainState();
		setUpReceiver();

		loaderManager = getLoaderManager();
		loaderManager.initLoader(PODIO_LIST_CURSOR_LOADER, null, this);
	}

	private void setUpRetainState() {
		// The intent is read only when no state is stored yet, so after recreation the saved id is
		// reused rather than read again.
		mAppDashboardState = (AppDashboardState) getRetainFragment()
				.getStateObject(AppDashboardState.class.getName());
		if (mAppDashboardState == null) {
			mAppDashboardState = new AppDashboardState();
			Activity activity = getActivity();
			Intent intent = activity.getIntent();
			mAppDashboardState.setSpaceId(intent.getIntExtra(
					"space_id", 0));
			getRetainFragment().putStateObject(
					AppDashboardState.class.getName(), mAppDashboardState);
		}
	}

	private void setUpReceiver() {

		// The handler gets the space id as an int value at setup time, so later changes to the
		// state do not reach it.
		receiver = new DataReceiver(new Handler(), new AppDashboardHandler(
				mAppDashboardState.getSpaceId()), getActivity()) {

			// Last HTTP status from onServerResponse; onFailure checks it for 403 and resets it to
			// 200 so a later failure is not also taken as a denial.
			int resultCode = HttpStatus.SC_OK;

			@Override
			public void onServerResponse(int resultCode, String result) {
				this.resultCode = resultCode;
			}

			@Override
			public void onChildPostExecute(JsonNode node) {
				// Skipped when the fragment has no activity or the loader was never set up, since
				// a restart would then have no context for the query.
				if (!AppDashboardFragment.this.isActivityNull()
						&& AppDashboardFragment.this.loaderManager != null) {
					// we need to restart this loader to propagate new data
					// to the cursor adapter
					AppDashboardFragment.this.loaderManager.restartLoader(
							PODIO_LIST_CURSOR_LOADER, null,
							AppDashboardFragment.this);
				}
			}

			@Override
			public boolean onFailure(boolean errorPropagate, JsonNode response) {
				boolean handled = false;
				
				// Restarted on failure too, so the grid is re-queried from local rows once the
				// request ends.
				if (AppDashboardFragment.this.loaderManager != null) {
					// we need to restart this loader to propagate new data
					// to the cursor adapter
					AppDashboardFragment.this.loaderManager.restartLoader(
							PODIO_LIST_CURSOR_LOADER, null,
							AppDashboardFragment.this);
				}

				if (resultCode == HttpStatus.SC_FORBIDDEN) {
					// Access denied
					Toast.makeText(getContext(),
							R.string.no_access_workspace, Toast.LENGTH_LONG)
							.show();
					this.resultCode = HttpStatus.SC_OK;
					handled = true;
				} 
				
				// Any status other than 403 returns false, leaving the error unhandled here.
				return handled;
			}
		};
	}

	@Override
	protected CharSequence getEmptyTitle() {
		return getText(R.string.list_empty_title_app_dashboard);
	}

	@Override
	protected CharSequence getEmptyDescription() {
		return getText(R.string.list_empty_description_app_dashboard);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		Loader<Cursor> loader;
		// With no activity attached there is no context for the CursorLoader, so null is returned.
		if (isActivityNull()) {
			loader = null;
		} else {
			// The progress view shows on the first load, or until the initial refresh has been
			// launched.
			if (mAdapter == null || !mInitialRefreshLaunched) {
				showListProgressLoader();
			}

			String where = "space_id=?";
			// For example, space id 42 gives the selection "space_id=?" with args {"42"}.
			String[] selectionArgs = { String.valueOf(mAppDashboardState
					.getSpaceId()) };

			Uri uri_space_tasks = Podio.CONTENT_URI_APPS_DASHBOARD.buildUpon()
					.build();
			loader = new CursorLoader(getActivity(), uri_space_tasks,
					APPS_PROJECTIONS, where, selectionArgs, APPS_SORT_ORDER);
		}

		return loader;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.actionbar_apps, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (loaderManager != null) {
			loaderManager.destroyLoader(PODIO_LIST_CURSOR_LOADER);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// app id, name and icon id are stored as view tags by the adapter
		int appId = (Integer) view.getTag(-5);
		String appName = (String) view.getTag(-6);
		String appIconId = (String) view
				.getTag(-14);
		startActivity(ActivityIntentBuilder.buildFilteredItemsIntent(
				appId, appIconId, appName, true));
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		AppsCursorAdapter adapter = (AppsCursorAdapter) getListAdapter();
		if (adapter != null) {
			adapter.changeCursor(null);
		}
		setListAdapter(null, AdapterPostion.TOP_ROW);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (!isActivityNull()) {

			// An empty cursor before the first refresh keeps the progress view, since server data
			// is still expected; any rows, or an already launched refresh, hide it.
			if (cursor.getCount() > 0 || mInitialRefreshLaunched) {
				hideListProgressLoader();
			}
			
			AdapterPostion adapterPostion = AdapterPostion.RETAIN_CURRENT_POSITION;
			// The first adapter restores the position saved across rotation; later reloads keep
			// the user's current scroll position.
			if(mAdapter == null){
				adapterPostion = AdapterPostion.RETAIN_ORIENTATION_STATE_POSITION;
			}

			mAdapter = new AppsCursorAdapter(getActivity(), cursor);
			setListAdapter(mAdapter, adapterPostion);

			// Only the first load starts the server refresh; its result restarts the loader and
			// runs this method again.
			if (!mInitialRefreshLaunched) {
				refresh();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {

		case R.id.actionbar_refresh:
			handled = true;
			startActionBarRefreshAnimation();
			refresh();
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void refresh() {
		super.refresh();
		startAPIService(api.getSpaceApps(
				String.valueOf(mAppDashboardState.getSpaceId()), receiver));
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}

}
