/*
 * Shows an endless-scrolling list of tasks by wrapping a TaskListAdapter_OLD over a local task
 * cursor. When the list reaches its end, cacheInBackground runs on a worker thread: it starts a
 * paginated API request through the hosting activity, then blocks on a semaphore until the
 * DataReceiver callback releases it or 120 seconds pass. It then queries the content provider for
 * a larger cursor, and appendCachedData swaps that cursor in on the UI thread. The tab position
 * and content type choose both the API call and the SQL selection. The showLoading and isLoading
 * flags are shared between the receiver callbacks, the worker thread and the UI thread.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.jalsalio.R;
import com.jalsalio.activity.PodioActivity;
import com.jalsalio.activity.fragments.TaskTabsFragment_OLD_LS;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.auth.UserAccount;
import com.jalsalio.rest.Podio;
import com.jalsalio.service.API;
import com.jalsalio.service.handler.TaskHandler;
import com.jalsalio.service.receiver.DataReceiver;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.JsonNode;

public class EndlessTaskListAdapter_OLD_LS extends EndlessAdapter {

	private Cursor cursor;
	private TaskHandler taskHandler;
	private final Context context;
	private final API api;
	private final DataReceiver receiver;
	/**
	 * Tab 4 lists tasks completed by me, tab 5 delegated tasks, and any other value tasks assigned
	 * to me; both getPaginationIntent and loadNewCursor switch on it.
	 */
	private final int activeTabPosition;
	/**
	 * Set by the receiver after each page: true when the last response held at least 20 entries,
	 * meaning another page may exist.
	 */
	private boolean showLoading;
	/**
	 * True from the moment a request is fired until appendCachedData swaps the cursor or onFailure
	 * clears it, so a second request is not started while one is pending.
	 */
	private boolean isLoading;
	/**
	 * 0 requests tasks across all spaces; any other value scopes the API call to spaceId, while
	 * loadNewCursor adds the space filter only for 1.
	 */
	private final int taskContentType;
	private final int spaceId;
	/**
	 * Starts with no permit; the DataReceiver releases one on success or failure so the background
	 * load can stop waiting.
	 */
	private Semaphore sem = new Semaphore(0);
	/**
	 * Receives the row limit of each new query, so the tab state knows how many rows were last
	 * requested.
	 */
	private TaskTabsFragment_OLD_LS.TaskTabsState mTaskTabsState;

	public EndlessTaskListAdapter_OLD_LS(TaskTabsFragment_OLD_LS.TaskTabsState taskTabsState, Context context,
			Cursor cursor) {
		super(new TaskListAdapter_OLD(context, cursor));
		mTaskTabsState = taskTabsState;
		this.cursor = cursor;
		this.context = context;
		activeTabPosition = taskTabsState.getActiveTab();
		this.showLoading = true;
		this.taskContentType = taskTabsState.getContentType();
		this.spaceId = taskTabsState.getSpaceId();
		this.api = PodioApplication.getAPI();
		taskHandler = new TaskHandler(taskContentType);
		// The Handler binds to the looper of the constructing thread, so the adapter must be built
		// on a thread that has one, normally the UI thread.
		receiver = new DataReceiver(new Handler(), taskHandler, context) {

			@Override
			public void onServerResponse(int resultCode, String content) {
			}

			@Override
			public void onChildPostExecute(JsonNode result) {
				// For example, 20 results give 0 >= 0 and keep loading on; 19 results give -1 and
				// stop it.
				if (result.size() - 20 >= 0) {
					// There was more tasks to get
					showLoading = true;
				} else {
					// There was not more to get
					showLoading = false;
				}
				// Wakes cacheInBackground, which is blocked in tryAcquire waiting for this
				// response.
				sem.release();
			}

			@Override
			public boolean onFailure(boolean error, JsonNode response) {
				// Releasing on failure as well spares the worker thread the full timeout, and
				// clearing isLoading lets a later call start a fresh request.
				sem.release();
				isLoading = false;
				return false;
			}
		};
	}

	@Override
	protected void appendCachedData() {
		// Runs on UI thread
		if (isLoading) {
			// The cursor field was replaced by cacheInBackground on the worker thread just before
			// this runs.
			changeCursor(cursor);
			isLoading = false;
		}
	}

	@Override
	protected boolean cacheInBackground() {
		// Runs on separate thread
		boolean loadCompleted = getShowLoading();
		try {
			// Requests only when more rows are expected and no request is already pending.
			if (loadCompleted && !isLoading) {
				// If there is more to load start loading
				((PodioActivity) context).startAPIService(getPaginationIntent());
				isLoading = true;

				// Wait for the DataReceiver
				sem.tryAcquire(120, TimeUnit.SECONDS);

				// Reads the stored tasks through the content provider rather than the response
				// itself; the cursor is only attached to the list later, in appendCachedData.
				cursor = loadNewCursor();

				// The wrapped adapter's count has not changed yet, so this re-check mainly picks
				// up the showLoading value the receiver just set.
				loadCompleted = getShowLoading();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// True tells EndlessAdapter to keep the pending row and call again; false ends endless
		// loading.
		return loadCompleted;
	}

	/**
	 * Simple function which cancels the old cursor, and assigns the adapter the
	 * new one.
	 */
	public void changeCursor(Cursor cur) {
		((TaskListAdapter_OLD) getWrappedAdapter()).changeCursor(cur);
	}

	public Cursor getCursor() {
		return ((TaskListAdapter_OLD) getWrappedAdapter()).getCursor();
	}

	/**
	 * @return A intent with pagination information.
	 */
	private Intent getPaginationIntent() {
		Intent intent;

		// The offset is the number of rows already shown; with 40 rows, the request starts at task
		// 40.
		int offset = ((TaskListAdapter_OLD) getWrappedAdapter()).getCount();
		taskHandler.setListViewOffset(offset);

		switch (activeTabPosition) {
		case 4: // Completed by me
			if (taskContentType == 0) {
				intent = api.getTasksCompletedByMe(offset, receiver);
			} else {
				intent = api.getSpaceTasksCompletedByMe(spaceId, offset, receiver);
			}
			break;
		case 5: // Delegated
			if (taskContentType == 0) {
				intent = api.getMyDelegatedTasks(offset, receiver);
			} else {
				intent = api.getMyDelegatedSpaceTasks(spaceId, offset, receiver);
			}
			break;
		default: // Assigned to me
			if (taskContentType == 0) {
				intent = api.getMyTasks(offset, receiver);
			} else {
				intent = api.getMySpaceTasks(spaceId, offset, receiver);
			}
			break;
		}

		return intent;
	}

	@Override
	protected View getPendingView(ViewGroup parent) {
		View pendingView;
		if (getShowLoading()) {
			// The loading row appears only while more tasks may come; otherwise an empty View
			// takes the pending slot.
			pendingView = LayoutInflater.from(context).inflate(R.layout.list_view_loading_more, null);
		} else {
			pendingView = new View(context);
		}

		return pendingView;
	}

	private boolean getShowLoading() {
		// Loading continues only while the list holds 19 to 249 rows and the last page was full;
		// for example, 10 rows or 250 rows both stop it.
		return getWrappedAdapter().getCount() >= 19 && getWrappedAdapter().getCount() < 250
				&& showLoading;
	}

	@Override
	public TaskListAdapter_OLD getWrappedAdapter() {
		return (TaskListAdapter_OLD) super.getWrappedAdapter();
	}

	/**
	 * @return A cursor with the data loaded. NB. Will not change the cursor
	 */
	private Cursor loadNewCursor() {
		String selection;
		String[] selectionArgs;
		String sortOrder;

		UserAccount account = UserAccount.getInstance();
		String myId = account.getLoggedInUserId();
		String teamAppendInSelection = "";

		if (taskContentType == 1) {
			// The space id placeholder is appended last, so each args array below adds spaceId as
			// its final element to match.
			teamAppendInSelection = " AND space_id=?";
		}

		switch (activeTabPosition) {
		case 4: // Completed by me
			selection = "completed=? AND completed_by_id=?" + teamAppendInSelection;
			selectionArgs = new String[] { "1", myId };
			if (taskContentType == 1) {
				selectionArgs = new String[] { "1", myId, String.valueOf(spaceId) };
			}
			sortOrder = "completed_on DESC";
			break;
		case 5: // Delegated by me
			Log.d("Test", "endless DELAGATE");
			// A delegated task is one that is not completed, was created by me, and has someone
			// other than me as its responsible user.
			selection = "completed=? AND responsible_user_id<>? AND created_by_id=?" + teamAppendInSelection;
			selectionArgs = new String[] { "0", myId, myId };
			if (taskContentType == 1) {
				selectionArgs = new String[] { "0", myId, myId, String.valueOf(spaceId) };
			}
			sortOrder = "responsible_name ASC, due_on ASC";
			break;
		default: // Assigned to me
			selection = "completed=? AND responsible_user_id=?" + teamAppendInSelection;
			selectionArgs = new String[] { "0", myId };
			if (taskContentType == 1) {
				selectionArgs = new String[] { "0", myId, String.valueOf(spaceId) };
			}
			sortOrder = "due_on ASC";
			break;
		}

		// Raises the limit by one page of 20 over the current count; for example, 40 rows give a
		// query limit of 60.
		mTaskTabsState.setSqliteTotalLimit(getWrappedAdapter().getCount() + 20);

		// The row limit travels as a "limit" query parameter on the task content URI, not as a SQL
		// clause.
		Cursor cursor = context.getContentResolver().query(
				Podio.CONTENT_URI_TASK
						.buildUpon()
						.appendQueryParameter("limit",
								String.valueOf(mTaskTabsState.getSqliteTotalLimit())).build(), null, selection,
				selectionArgs, sortOrder);
		return cursor;
	}

	public void setCheckBoxClickListener(TaskListAdapter_OLD.CheckBoxClickListener_OLD l) {
		getWrappedAdapter().setCheckBoxClickListener(l);
	}
}
