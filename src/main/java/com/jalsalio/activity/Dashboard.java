package com.jalsalio.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.jalsalio.R;
import com.jalsalio.activity.adapters.DashboardAdapter;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.pojos.DashboardItem;
import app.provider.PodioContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Home grid: the fixed tiles (stream, notifications, messages, tasks, contacts, workspaces) and
 * the apps and workspaces the user added to the dashboard. A tile opens its screen.
 */
public class Dashboard extends ToolbarActivity
		implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {

	private static final int LOADER_ID = 0;

	private DashboardAdapter adapter;

	@Override
	public int getLayoutId() {
		return R.layout.fra_grid_view;
	}

	private DashboardItem createItem(Cursor cursor) {
		DashboardItem item = new DashboardItem();
		item.tableIndexId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		item.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
		item.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
		item.iconId = cursor.getString(cursor.getColumnIndexOrThrow("icon_id"));
		if (item.type == 7) {
			item.appId = cursor.getInt(cursor.getColumnIndexOrThrow("app_id"));
		} else {
			item.spaceId = cursor.getInt(cursor.getColumnIndexOrThrow("space_id"));
			item.isRegularSpace = cursor.getInt(cursor.getColumnIndexOrThrow("is_regular_space")) == 1;
		}
		return item;
	}

	private Intent createTileIntent(View view, int type) {
		switch (type) {
		case 0:
			return ActivityIntents.streamIntent();
		case 1:
			return ActivityIntents.notificationInboxIntent();
		case 2:
			return ActivityIntents.dashboardIntent();
		case 4:
			return ActivityIntents.tasksIntent(this);
		case 5:
			return ActivityIntents.listIntent(true);
		case 6:
			return ActivityIntents.rootIntent();
		case 7:
			return ActivityIntents.appDetailsIntent((Integer) view.getTag(-5), (String) view.getTag(-14),
					(String) view.getTag(-6), false);
		case 8:
			return ActivityIntents.spaceIntent((String) view.getTag(-3), (Integer) view.getTag(-2),
					(Boolean) view.getTag(-4));
		default:
			return null;
		}
	}

	@Override
	protected void setNotificationCount(int notificationCount) {
		super.setNotificationCount(notificationCount);
		adapter.setUnreadNotificationCount(notificationCount);
	}

	@Override
	protected void setUnreadMessagesCount(int unreadMessages) {
		super.setUnreadMessagesCount(unreadMessages);
		adapter.setUnreadConversationCount(unreadMessages);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitleById(R.string.app_name);
		setHomeUpEnabled(false);
		enableDrawerIndicator();

		adapter = new DashboardAdapter(this);
		GridView grid = (GridView) findViewById(android.R.id.list);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);

		getSupportLoaderManager().initLoader(LOADER_ID, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(this, PodioContract.DASHBOARD_URI, null, "user_id=?",
				new String[] { String.valueOf(PodioApplication.getSession().getUserId()) }, null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = createTileIntent(view, (Integer) view.getTag(-15));
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (cursor == null || !cursor.moveToFirst()) {
			return;
		}
		List<DashboardItem> items = new ArrayList<DashboardItem>();
		do {
			int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
			if (type == 7 || type == 8) {
				items.add(createItem(cursor));
			}
		} while (cursor.moveToNext());
		adapter.addAppsAndSpaces(items);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
