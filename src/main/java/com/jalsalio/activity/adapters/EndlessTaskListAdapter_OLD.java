/*
 * Pages a task list that is backed by a content-provider cursor. cacheInBackground picks an API
 * request from the tab and the task type and starts it through the hosting PodioActivity. It then
 * waits on a semaphore until the receiver reports the result. It next queries the provider again
 * for 20 more rows than are shown. appendCachedData swaps that cursor into the wrapped
 * TaskListAdapter_OLD. requeryTaskList rebuilds the same query at the current size to refresh rows
 * in place.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import androidx.loader.content.CursorLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.jalsalio.R;
import com.jalsalio.activity.PodioActivity;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.auth.UserAccount;
import com.jalsalio.rest.Podio;
import com.jalsalio.service.API;
import com.jalsalio.service.handler.TaskHandler;
import com.jalsalio.service.receiver.DataReceiver;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.JsonNode;

/**
 * This class extends EndlessAdapter and implements the logic behind the Endless
 * loading triggered when scrolling down the task list. The basis is taken
 * from Endless Android library, but the logic is chanded to work with content
 * provider. With extending EndlessAdapter for our TaskListAdapter_OLD we can
 * handle effectively the paging.
 * 
 */
public class EndlessTaskListAdapter_OLD extends EndlessAdapter {

	/**
	 * Tab index: 4 selects tasks completed by me, 5 selects delegated tasks, and any other value
	 * selects my open tasks.
	 */
	private final int activeTabPosition;
	private final API api;
	private final DataReceiver receiver;
	/**
	 * 0 asks for tasks across all spaces; 1 adds a space_id filter using spaceId.
	 */
	private final int taskType;
	private final int spaceId;
	private final Context context;
	private boolean showLoading;

	/**
	 * Holds the cursor loaded in the background until appendCachedData hands it to the wrapped
	 * adapter.
	 */
	private Cursor cursor;
	private Semaphore sem = new Semaphore(0);
	private boolean isLoading;

	/**
	 * Constructs the list adapter from which this endless class will work
	 */
	public EndlessTaskListAdapter_OLD(int position, Context context, Cursor cursor,
			int taskType, int spaceId) {
		super(new TaskListAdapter_OLD(context, cursor));
		this.cursor = cursor;

		this.context = context;
		activeTabPosition = position;

		showLoading = true;
		this.taskType = taskType;
		this.spaceId = spaceId;
		api = PodioApplication.getAPI();

		receiver = new DataReceiver(new Handler(), new TaskHandler(taskType), context) {

			@Override
			public void onChildPostExecute(JsonNode node) {

				// A full page of 20 or more keeps paging on; for example, 15 tasks stop it.
				if ((node.size() - 20) >= 0) {
					showLoading = true;
				} else {
					showLoading = false;
				}
				sem.release();
			}

			@Override
			public boolean onFailure(boolean expired, JsonNode node) {
				sem.release();
				// Clearing isLoading makes appendCachedData skip the cursor swap for this round.
				isLoading = false;
				return false;
			}

			@Override
			public void onServerResponse(int responseCode, String responseText) {

			}

		};
	}

	@Override
	protected void appendCachedData() {
		if (isLoading) {
			changeCursor(cursor);
			isLoading = false;
		}
	}

	@Override
	protected boolean cacheInBackground() {
		boolean more = getShowLoading();
		try {
			if (more && !isLoading) {
				final PodioActivity activity = (PodioActivity) context;
				activity.startAPIService(getPaginationIntent());
				isLoading = true;
				// The wait comes before loadNewCursor, so the query runs only after the receiver
				// has handled the response or 120 seconds have passed.
				sem.tryAcquire(120, TimeUnit.SECONDS);
				cursor = loadNewCursor();
				more = getShowLoading();
			}
		} catch (InterruptedException e) {
			// It's okay to ignore this one
			e.printStackTrace();
		}
		return more;
	}

	public void changeCursor(Cursor cursor) {
		getWrappedAdapter().changeCursor(cursor);
	}

	public Cursor getCursor() {
		return getWrappedAdapter().getCursor();
	}

	private Intent getPaginationIntent() {
		final int offset = getWrappedAdapter().getCount();
		// offset is the current row count, so with 40 rows shown the request asks for tasks from
		// 40 on.
		switch (activeTabPosition) {
		case 4:
			return taskType == 0 ? api.getTasksCompletedByMe(offset,
					receiver) : api.getSpaceTasksCompletedByMe(spaceId,
					offset, receiver);
		case 5:
			return taskType == 0 ? api.getMyDelegatedTasks(offset,
					receiver) : api.getMyDelegatedSpaceTasks(spaceId,
					offset, receiver);
		default:
			return taskType == 0 ? api.getMyTasks(offset, receiver) : api
					.getMySpaceTasks(spaceId, offset, receiver);
		}
	}

	@Override
	protected View getPendingView(ViewGroup parent) {
		View row = null;
		if (getShowLoading()) {
			final LayoutInflater mInflater = LayoutInflater.from(context);
			row = mInflater.inflate(R.layout.list_view_loading_more, null);
		} else {
			row = new View(context);
		}
		return row;
	}

	private boolean getShowLoading() {
		// Paging runs from 19 to 249 rows and only while the last page was full.
		return getWrappedAdapter().getCount() >= 19 && getWrappedAdapter().getCount() < 250
				&& showLoading;
	}

	@Override
	public TaskListAdapter_OLD getWrappedAdapter() {
		return (TaskListAdapter_OLD) super.getWrappedAdapter();
	}

	private Cursor loadNewCursor() {
		final UserAccount myAccount = UserAccount.getInstance();
		final String userLocalId = myAccount.getLoggedInUserId();
		String query = "";
		// For space tasks the extra clause needs one more argument, so each branch below adds
		// spaceId at the end of its argument array.
		if (taskType == 1) {
			query = " AND space_id=?";
		}
		String selection;
		String[] selectionArgs;
		String orderBy;

		switch (activeTabPosition) {
		case 4:
			selection = "completed=? AND completed_by_id=?" + query;
			selectionArgs = new String[] { "1", userLocalId };
			if (taskType == 1)
				selectionArgs = new String[] { "1", userLocalId,
						String.valueOf(spaceId) };
			orderBy = "completed_on DESC";
			break;
		// Delegated tasks are open tasks created by the user but assigned to someone else; for
		// space tasks the arguments become {"0", id, id, spaceId}.
		case 5:
			selection = "completed=? AND responsible_user_id<>? AND created_by_id=?" + query;
			selectionArgs = new String[] { "0", userLocalId, userLocalId };
			if (taskType == 1)
				selectionArgs = new String[] { "0", userLocalId, userLocalId,
						String.valueOf(spaceId) };
			orderBy = "responsible_name ASC";
			break;
		default:
			selection = "completed=? AND responsible_user_id=?" + query;
			selectionArgs = new String[] { "0", userLocalId };
			if (taskType == 1)
				selectionArgs = new String[] { "0", userLocalId,
						String.valueOf(spaceId) };
			orderBy = "due_on ASC";
			break;
		}
		final int count = getWrappedAdapter().getCount();
		Cursor c = context.getContentResolver().query(
				Podio.CONTENT_URI_TASK.buildUpon()
						.appendQueryParameter("limit", String.valueOf(count + 20)).build(), null,
				selection, selectionArgs, orderBy);
		return c;
	}

	/**
	 * Builds the same filters as loadNewCursor, but limits the result to the current row count so
	 * the list keeps its size. CursorLoader.loadInBackground runs the query at once on the calling
	 * thread. Tab 5 orders by responsible_name and then due_on here.
	 */
	public void requeryTaskList() {
		final UserAccount myAccount = UserAccount.getInstance();
		final String userLocalId = myAccount.getLoggedInUserId();

		String query = "";
		if (taskType == 1) {
			query = " AND space_id=?";
		}

		String selection;
		String[] selectionArgs;
		String orderBy;

		switch (activeTabPosition) {
		case 4:
			// For tab 4 this filters on completed_by_id, as loadNewCursor does.
			selection = "completed=? AND completed_by_id=?" + query;
			selectionArgs = new String[] { "1", userLocalId };
			if (taskType == 1)
				selectionArgs = new String[] { "1", userLocalId,
						String.valueOf(spaceId) };
			orderBy = "completed_on DESC";
			break;
		case 5:
			selection = "completed=? AND responsible_user_id<>? AND created_by_id=?" + query;
			selectionArgs = new String[] { "0", userLocalId, userLocalId };
			if (taskType == 1)
				selectionArgs = new String[] { "0", userLocalId, userLocalId,
						String.valueOf(spaceId) };
			orderBy = "responsible_name ASC, due_on ASC";
			break;
		default:
			selection = "completed=? AND responsible_user_id=?" + query;
			selectionArgs = new String[] { "0", userLocalId };
			if (taskType == 1)
				selectionArgs = new String[] { "0", userLocalId,
						String.valueOf(spaceId) };
			orderBy = "due_on ASC";
			break;
		}
		final int count = getWrappedAdapter().getCount();
		CursorLoader cursorLoader = new CursorLoader(context,
				Podio.CONTENT_URI_TASK.buildUpon()
						.appendQueryParameter("limit", String.valueOf(count)).build(), null,
				selection, selectionArgs, orderBy);
		Cursor cursor = cursorLoader.loadInBackground();

		changeCursor(cursor);
	}

	/**
	 * Passes the listener through to the wrapped adapter, which handles the row checkboxes.
	 */
	public void setCheckBoxClickListener(TaskListAdapter_OLD.CheckBoxClickListener_OLD checkBoxClickListener) {
		getWrappedAdapter().setCheckBoxClickListener(checkBoxClickListener);
	}

}
