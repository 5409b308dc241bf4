package com.jalsalio.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.jalsalio.R;
import com.jalsalio.activity.adapters.EndlessFilteredItemsListAdapter;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.rest.Podio;
import com.jalsalio.service.handler.FilteredItemsHandler;
import com.jalsalio.service.receiver.DataReceiver;

import org.codehaus.jackson.JsonNode;

/**
 * The items of the app named by the "app_id" and "app_name" extras, newest first, paged from the
 * server into the local filtered-items table. A row opens the item.
 */
public class FilteredItems extends PodioListActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	public static final String[] FILTERED_ITEMS_PROJECTIONS = new String[] { "_id", "item_id", "title",
			"created_on", "created_by", "rights" };

	private static final int LOADER_ID = 0;
	private static final int VIEW_ID = 0;
	private static final int PAGE_SIZE = 20;

	private int appId;
	private EndlessFilteredItemsListAdapter adapter;
	private DataReceiver receiver;

	@Override
	protected CharSequence getEmptyTitle() {
		return getString(R.string.list_empty_title_items_new);
	}

	@Override
	protected CharSequence getEmptyDescription() {
		return getString(R.string.list_empty_description_items);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		appId = (int) intent.getLongExtra("app_id", 0);
		String appName = intent.getStringExtra("app_name");
		if (appName != null) {
			setActionBarTitle(appName);
		}

		receiver = new DataReceiver(new Handler(), new FilteredItemsHandler(appId, VIEW_ID), this) {

			@Override
			public void onChildPostExecute(JsonNode node) {
				if (!isFinishing()) {
					getSupportLoaderManager().restartLoader(LOADER_ID, null, FilteredItems.this);
				}
			}

			@Override
			public boolean onFailure(boolean internalError, JsonNode result) {
				return false;
			}

			@Override
			public void onServerResponse(int resultCode, String resultData) {
			}
		};

		getSupportLoaderManager().initLoader(LOADER_ID, null, this);
	}

	@Override
	protected void refresh() {
		super.refresh();
		startAPIService(PodioApplication.getAPI().getFilteredItems(String.valueOf(appId), String.valueOf(VIEW_ID),
				false, 0, receiver));
	}

	@Override
	protected boolean onUpPressed() {
		if (getIntent().getBooleanExtra("is_navigation_up_a_back_behaviour", false)) {
			finish();
			return true;
		}
		return false;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		int limit = adapter != null ? Math.max(adapter.getCount(), PAGE_SIZE) : PAGE_SIZE;
		return new CursorLoader(this, Podio.CONTENT_URI_FILTERED_ITEMS.buildUpon()
				.appendQueryParameter("limit", String.valueOf(limit)).build(), FILTERED_ITEMS_PROJECTIONS,
				"app_id=? AND view_id=?", new String[] { String.valueOf(appId), String.valueOf(VIEW_ID) },
				"position ASC");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object itemId = view.getTag(-8);
		if (itemId instanceof Integer) {
			startActivity(ActivityIntents.viewItemIntent(appId, (Integer) itemId));
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (adapter == null) {
			adapter = new EndlessFilteredItemsListAdapter(appId, VIEW_ID, this, cursor);
			setListAdapter(adapter, false);
		} else {
			adapter.changeCursor(cursor);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (adapter != null) {
			adapter.changeCursor(null);
		}
	}
}
