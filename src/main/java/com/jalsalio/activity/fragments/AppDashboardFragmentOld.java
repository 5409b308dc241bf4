/*
 * Shows the apps of one workspace in a grid view. It reads them from a local content provider with
 * a cursor loader and fetches fresh data from the server through an API service call. onCreate
 * reads the workspace id from the hosting activity's intent and builds the receiver, and
 * onCreateView inflates the grid, the progress switcher and the empty layout. onActivityCreated
 * then starts the loader, whose callbacks use the grid, so the view must exist before the loader
 * starts. Each finished load installs a new adapter and, while mInitialRefreshLaunched is false,
 * launches a refresh; when that refresh completes or fails, the receiver restarts the loader.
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
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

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

public class AppDashboardFragmentOld extends PodioFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

	private static final String[] APPS_PROJECTIONS = new String[] {
			"_id", "space_id",
			"name", "item_name",
			"icon_id" };

	private static final String APPS_SORT_ORDER = "position ASC";

	/**
	 * Id of the only loader; the init, restart and destroy calls must all use this same id.
	 */
	private static final int PODIO_LIST_CURSOR_LOADER = 0;

	public static AppDashboardFragmentOld newInstance() {
		AppDashboardFragmentOld fragment = new AppDashboardFragmentOld();
		return fragment;
	}

	/**
	 * Read once in onCreate; it is 0 when the intent has no space_id extra. It filters the query
	 * and is sent with the server request.
	 */
	private int spaceId;

	private GridView appGrid;
	private ViewSwitcher gridProgressSwitcher;

	private DataReceiver receiver;
	private API api;

	private LoaderManager loaderManager;

	public void hideListProgressLoader() {
		// Switcher child 0 is shown once loading ends and child 1 while it runs; the layout's
		// child order must match.
		gridProgressSwitcher.setDisplayedChild(0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loaderManager = getLoaderManager();
		// Runs after onCreateView, so appGrid is already set when onCreateLoader reads its
		// adapter.
		loaderManager.initLoader(PODIO_LIST_CURSOR_LOADER, null, this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this, onCreateOptionsMenu is not called and the refresh action never appears.
		setHasOptionsMenu(true);

		Activity activity = getActivity();
		spaceId = activity.getIntent().getIntExtra("space_id", 0);

		receiver = new DataReceiver(new Handler(), new AppDashboardHandler(spaceId),
				getActivity()) {

			// Last HTTP status from onServerResponse; onFailure checks it for 403 and resets it to
			// 200 so a later failure is not also taken as a denial.
			int resultCode = HttpStatus.SC_OK;

			@Override
			public void onServerResponse(int resultCode, String result) {
				this.resultCode = resultCode;
			}

			@Override
			public void onChildPostExecute(JsonNode node) {
				// Skipped when the fragment has no activity or no loader manager, since a restart
				// would then have no context for the query.
				if (!AppDashboardFragmentOld.this.isActivityNull()
						&& AppDashboardFragmentOld.this.loaderManager != null) {
					// we need to restart this loader to propagate new data
					// to the cursor adapter
					AppDashboardFragmentOld.this.loaderManager.restartLoader(
							PODIO_LIST_CURSOR_LOADER, null,
							AppDashboardFragmentOld.this);
				}
			}

			@Override
			public boolean onFailure(boolean errorPropagate, JsonNode response) {
				boolean handled = false;
				
				// Restarted on failure too, so the grid re-reads whatever rows are stored locally.
				if (AppDashboardFragmentOld.this.loaderManager != null) {
					// we need to restart this loader to propagate new data
					// to the cursor adapter
					AppDashboardFragmentOld.this.loaderManager.restartLoader(
							PODIO_LIST_CURSOR_LOADER, null,
							AppDashboardFragmentOld.this);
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

		api = PodioApplication.getAPI();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		Loader<Cursor> loader;
		if (isActivityNull()) {
			loader = null;
		} else {
			// A grid with no adapter means no load has finished yet.
			AppsCursorAdapter adapter = (AppsCursorAdapter) appGrid
					.getAdapter();
			if (adapter == null || !mInitialRefreshLaunched) {
				showListProgressLoader();
			}

			String where = "space_id=?";
			// For example, spaceId 42 gives args {"42"} for the placeholder in "space_id=?".
			String[] selectionArgs = { String.valueOf(spaceId) };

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fra_app_dashboard, container, false);

		gridProgressSwitcher = (ViewSwitcher) v
				.findViewById(R.id.grid_progress_switcher);
		appGrid = (GridView) v.findViewById(R.id.app_grid);
		// Item clicks go to onItemClick, which opens the filtered items screen for the tapped app.
		appGrid.setOnItemClickListener(this);

		View emptyLayout = v.findViewById(R.id.list_empty_layout);
		TextView emptyTitleView = (TextView) emptyLayout
				.findViewById(R.id.empty_title);
		emptyTitleView.setText(getText(R.string.list_empty_title_app_dashboard));
		TextView emptyDescriptionView = (TextView) emptyLayout
				.findViewById(R.id.empty_description);
		emptyDescriptionView
				.setText(getText(R.string.list_empty_description_app_dashboard));
		// Turns web URLs in the empty description into tappable links.
		Linkify.addLinks(emptyDescriptionView, Linkify.WEB_URLS);
		// The grid shows this layout itself whenever its adapter is missing or empty.
		appGrid.setEmptyView(emptyLayout);

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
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
		((AppsCursorAdapter) appGrid.getAdapter()).changeCursor(null);
		((AppsCursorAdapter) appGrid.getAdapter()).notifyDataSetChanged();
		appGrid.setAdapter(null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (!isActivityNull()) {

			// An empty cursor before the first refresh keeps the progress view, since server data
			// is still expected.
			if (cursor.getCount() > 0 || mInitialRefreshLaunched) {
				hideListProgressLoader();
			}

			// A new adapter is built on each load rather than swapping the cursor into the
			// existing one.
			AppsCursorAdapter adapter = new AppsCursorAdapter(
					getActivity(), cursor);
			appGrid.setAdapter(adapter);

			// Only the first load starts the server refresh; its result restarts the loader and
			// comes back through here.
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
		// The space id is sent as a string; the receiver restarts the loader once the request
		// ends.
		startAPIService(api.getSpaceApps(String.valueOf(spaceId), receiver));
	}

	public void showListProgressLoader() {
		gridProgressSwitcher.setDisplayedChild(1);
	}

}
