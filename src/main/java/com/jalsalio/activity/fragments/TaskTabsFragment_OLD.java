/*
 * Shows a three-tab task list (completed, delegated, my tasks), either across all spaces or for
 * one space. Tab clicks go through setActivateTab, which restyles the tab labels, restarts the
 * cursor loader keyed by the tab id, and starts a server fetch. That fetch's receiver reloads the
 * local data when it finishes or fails. onCreateLoader builds a content query from the tab, the
 * logged-in user and the optional space, and onLoadFinished swaps in a new adapter while keeping
 * the scroll position. Checkbox clicks complete or reopen a task through the data helper, whose
 * change callback reloads the list.
 */
package com.jalsalio.activity.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsalio.R;
import com.jalsalio.activity.PodioActivity;
import com.jalsalio.activity.adapters.EndlessTaskListAdapter_OLD;
import com.jalsalio.activity.adapters.TaskListAdapter_OLD;
import com.jalsalio.activity.builders.ActivityIntentBuilder;
import com.jalsalio.activity.datahelpers.PodioDataHelper;
import com.jalsalio.activity.datahelpers.TaskDataHelper;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.auth.UserAccount;
import com.jalsalio.rest.Podio;
import com.jalsalio.service.API;
import com.jalsalio.service.handler.TaskHandler;
import com.jalsalio.service.receiver.DataReceiver;
import com.jalsalio.tracking.TabsTracker;
import com.jalsalio.utils.PNovodaLog;

import org.codehaus.jackson.JsonNode;

public class TaskTabsFragment_OLD extends PodioFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener,
		TaskListAdapter_OLD.CheckBoxClickListener_OLD, AdapterView.OnItemClickListener,
		PodioDataHelper.OnDataChangedListener {

	private static final String TAG = "TaskTabsFragment_OLD";

	private ListView listView;
	/**
	 * Rebuilt on every finished load. Null means no load has finished yet for the current tab,
	 * which keeps the spinner as the empty view and the query limit at 20.
	 */
	private EndlessTaskListAdapter_OLD adapter;
	/**
	 * Null before onActivityCreated and after onDestroyView; loadLocalData and setActivateTab
	 * check it before use.
	 */
	private LoaderManager loaderManager;

	private TextView tasksCompleted;
	private TextView tasksDelegated;
	private TextView tasksMy;

	private TextView emptyTitle;
	private TextView emptyDescription;

	/**
	 * Empty-state view, used once a load for the current tab has finished; emptySpinner is used
	 * while loading.
	 */
	private View emptyView;
	private View emptySpinner;

	// Tab ids: 4 = completed, 5 = delegated, 6 = my tasks
	private int activeTab;

	// Global or Space context
	private int mContentType;
	/**
	 * Only read from the intent when the content type is 1; otherwise it stays 0.
	 */
	private int spaceId;
	private String spaceName;

	private API api;
	private TaskHandler taskHandler;
	private DataReceiver receiver;
	private TaskDataHelper dataHelper;

	private TabsTracker trackingTabsHelper = new TabsTracker();

	/**
	 * Columns read for each task row by the list adapter.
	 */
	private final static String[] PROJ = { "_id",
			"created_by_name", "text",
			"has_ref", "ref_title",
			"completed", "comment_count",
			"responsible_user_id", "group_value",
			"responsible_name", "created_by_id" };

	/**
	 * Rebuilds the label from its plain text, so any earlier span is dropped, then bolds the whole
	 * string.
	 */
	public static void makeTabSelected(TextView tabView) {
		SpannableString ss = new SpannableString(
				String.valueOf(tabView.getText()));
		ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tabView.setText(ss);
	}

	/**
	 * Same rebuild with a normal-weight span, which clears the bold left by makeTabSelected.
	 */
	public static void makeTabUnselected(TextView tabView) {
		SpannableString ss = new SpannableString(
				String.valueOf(tabView.getText()));
		ss.setSpan(new StyleSpan(Typeface.NORMAL), 0, ss.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tabView.setText(ss);
	}

	/**
	 * The index is a tab id (4, 5 or 6); onCreate reads it back with 6 as the default.
	 */
	public static TaskTabsFragment_OLD newInstance(int index) {
		TaskTabsFragment_OLD f = new TaskTabsFragment_OLD();

		Bundle args = new Bundle();
		args.putInt("tab_content_index", index);
		f.setArguments(args);

		return f;
	}

	private void addGlobalTask() {
		Intent intent = ActivityIntentBuilder.buildTaskAddGlobalIntent();
		// Request code 987 is shared with addSpaceTask and showTaskItem, so the activity sees the
		// same code for all three.
		getActivity().startActivityForResult(intent, 987);
	}

	private void addSpaceTask() {
		Intent intent = ActivityIntentBuilder.buildTaskAddSpaceIntent(spaceId,
				spaceName);
		getActivity().startActivityForResult(intent, 987);
	}

	/**
	 * Uses the tab id as the loader id, so restartLoader makes onCreateLoader build a fresh query
	 * for the current tab. It does nothing once the view is destroyed or the fragment is detached.
	 */
	private void loadLocalData() {
		if (loaderManager != null && getActivity() != null) {
			setEmptyView(emptySpinner);
			loaderManager.restartLoader(activeTab, null, this);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registers this fragment as the change listener, so completing a task ends in
		// onDataChanged and a reload.
		dataHelper = new TaskDataHelper((PodioActivity) getActivity(), this);
		loaderManager = getLoaderManager();
		// Applies the tab read in onCreate. Because activeTab already equals it, no loader is
		// destroyed here.
		setActivateTab(activeTab);
	}

	@Override
	public void onCheckBoxClick(CheckBox checkbox, int position, int taskId) {
		// The helper acts on the stored id, so it must be set before completeTask or
		// incompleteTask. The checkbox has already toggled, so checked means complete.
		dataHelper.setTaskId(taskId);

		if (checkbox.isChecked()) {
			dataHelper.completeTask();
		} else {
			dataHelper.incompleteTask();
		}
	}

	@Override
	public void onClick(View v) {
		// Compares by reference against the three tab views.
		if (v == tasksCompleted) {
			setActivateTab(4);
		} else if (v == tasksDelegated) {
			setActivateTab(5);
		} else if (v == tasksMy) {
			setActivateTab(6);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		Bundle args = getArguments();
		// Falls back to my tasks (6) when there are no arguments or the key is absent.
		activeTab = args != null ? args.getInt("tab_content_index", 6) : 6;

		Activity activity = getActivity();
		Intent intent = activity.getIntent();
		mContentType = intent.getIntExtra("content_type", 0);
		// Content type 1 is the space context; space id and name are only read from the intent
		// then.
		if (mContentType == 1) {
			spaceId = intent.getIntExtra("space_id", 0);
			spaceName = intent.getStringExtra("space_name");
		}

		api = PodioApplication.getAPI();

		Handler handler = new Handler();
		taskHandler = new TaskHandler(mContentType, spaceId);
		// Keeps the last server result code from onServerResponse. On failure it still reloads
		// local rows, and for a 403 it shows a toast.
		receiver = new DataReceiver(handler, taskHandler, activity) {

			// Starts at 200 so a failure with no reported code shows no access toast.
			int resultCode = 200;

			@Override
			public void onChildPostExecute(JsonNode result) {
				loadLocalData();
			}

			@Override
			public boolean onFailure(boolean finishActivity, JsonNode result) {
				boolean handled = false;

				loadLocalData();

				if (resultCode == 403) {
					Toast.makeText(getContext(), R.string.no_access_workspace,
							Toast.LENGTH_LONG).show();
					// Reset so a later failure is not reported as a 403 again.
					resultCode = 200;
					handled = true;
				}

				// True only for a 403.
				return handled;
			}

			@Override
			public void onServerResponse(int resultCode, String status) {
				this.resultCode = resultCode;
			}
		};
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Activity activity = getActivity();

		if (activity == null) {
			return null;
		}

		if (adapter != null && !mInitialRefreshLaunched) {
		}

		UserAccount userAccount = UserAccount.getInstance();
		String localUserId = userAccount.getLoggedInUserId();

		String sortOrder;
		// Appended to each tab's selection, with the space id added as the last argument.
		String filterSelection = "";

		// Restrict to the current space
		if (mContentType == 1) {
			filterSelection += " AND space_id=?";
		}

		String selection = null;
		String[] selectionArgs = null;
		// Example for tab 5 in space 12 with user "7": selection "completed=? AND
		// responsible_user_id<>? AND created_by_id=? AND space_id=?", args {"0","7","7","12"}.
		switch (id) {
		case 4:
			// Tasks the user completed, newest first.
			selection = "completed=? AND completed_by_id=?" + filterSelection;
			selectionArgs = new String[] { "1", localUserId };
			if (mContentType == 1) {
				selectionArgs = new String[] { "1", localUserId,
						String.valueOf(spaceId) };
			}
			sortOrder = "completed_on DESC";
			break;

		case 5:
			// Open tasks the user created but assigned to someone else, grouped by assignee.
			selection = "completed=? AND responsible_user_id<>? AND created_by_id=?"
					+ filterSelection;
			selectionArgs = new String[] { "0", localUserId, localUserId };
			if (mContentType == 1) {
				selectionArgs = new String[] { "0", localUserId, localUserId,
						String.valueOf(spaceId) };
			}
			sortOrder = "responsible_name ASC, due_on ASC";
			break;

		case 6:
		// Any unknown id shows my open tasks.
		default:
			selection = "completed=? AND responsible_user_id=?" + filterSelection;
			selectionArgs = new String[] { "0", localUserId };
			if (mContentType == 1) {
				selectionArgs = new String[] { "0", localUserId,
						String.valueOf(spaceId) };
			}
			sortOrder = "due_on ASC";
			break;
		}

		// Compute limit for the query
		int currentCount = 20;
		// The limit is at least 20 and grows to the rows already shown, so a reload keeps them.
		// For example, 45 rows give limit 45. After a tab switch the adapter is null, so it is 20.
		if (adapter != null && adapter.getCount() > 20) {
			currentCount = adapter.getCount();
		}
		String limit = String.valueOf(currentCount);

		Uri.Builder builder = Podio.CONTENT_URI_TASK.buildUpon();
		Uri uri = builder.appendQueryParameter("limit", limit).build();

		return new CursorLoader(activity, uri, PROJ, selection, selectionArgs,
				sortOrder);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.actionbar_tasks, menu);

		if (mContentType == 1) {
			// Search is offered only in the space context.
			menu.findItem(R.id.actionbar_search).setVisible(true);
		} else {
			menu.findItem(R.id.actionbar_search).setVisible(false);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fra_task_tabs, null);

		emptyView = v.findViewById(R.id.empty_view);
		emptySpinner = v.findViewById(R.id.list_empty_spinner);

		emptyTitle = (TextView) v.findViewById(R.id.empty_title);
		emptyTitle.setText(R.string.list_empty_title_tasks);

		emptyDescription = (TextView) v.findViewById(R.id.empty_description);

		listView = (ListView) v.findViewById(R.id.list_tasks);
		listView.setOnItemClickListener(this);
		// The spinner shows until the first load finishes.
		listView.setEmptyView(emptySpinner);

		// tab_3 holds completed and tab_1 holds my tasks, the reverse of their numbering.
		tasksCompleted = (TextView) v.findViewById(R.id.tab_3);
		tasksCompleted.setText(R.string.task_page_completed);
		tasksCompleted.setOnClickListener(this);
		tasksCompleted.setVisibility(View.VISIBLE);

		tasksDelegated = (TextView) v.findViewById(R.id.tab_2);
		tasksDelegated.setText(R.string.task_page_delegated);
		tasksDelegated.setOnClickListener(this);
		tasksDelegated.setVisibility(View.VISIBLE);

		tasksMy = (TextView) v.findViewById(R.id.tab_1);
		tasksMy.setText(R.string.task_page_my_tasks);
		tasksMy.setOnClickListener(this);
		tasksMy.setVisibility(View.VISIBLE);

		return v;
	}

	@Override
	public void onDataChanged(boolean isUpdated) {
		loadLocalData();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (loaderManager != null) {
			// Drops the current tab's loader. Nulling the manager makes loadLocalData a no-op
			// until onActivityCreated runs again.
			loaderManager.destroyLoader(activeTab);
			loaderManager = null;
		}
		adapter = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		showTaskItem(id);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Detaches the old cursor from whatever adapter the list holds.
		EndlessTaskListAdapter_OLD adapter = (EndlessTaskListAdapter_OLD) listView
				.getAdapter();
		if (adapter != null) {
			adapter.changeCursor(null);
		}

		listView.setAdapter(null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		Activity activity = getActivity();

		if (activity != null) {
			// A non-null adapter means this tab already loaded once, so an empty result now shows
			// the empty message. On the first load after a tab switch the spinner stays up until
			// the server fetch's receiver triggers another load.
			if (adapter != null) {
				setEmptyView(emptyView);
				// The completed tab gets its own empty description.
				boolean completed = activeTab == 4 ? true : false;
				int description = completed ? R.string.list_empty_description_tasks_completed
						: R.string.list_empty_description_tasks;
				emptyDescription.setText(description);
			}

			// Captures the scroll position before setAdapter resets it, then restores it with
			// setSelectionFromTop.
			int index = listView.getFirstVisiblePosition();
			View v = listView.getChildAt(0);
			int top = ((v == null) ? 0 : v.getTop());

			adapter = new EndlessTaskListAdapter_OLD(activeTab, activity, data,
					mContentType, spaceId);
			adapter.setCheckBoxClickListener(this);
			listView.setAdapter(adapter);

			listView.setSelectionFromTop(index, top);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;

		switch (item.getItemId()) {
		case R.id.actionbar_add_task:
			if (mContentType == 1) {
				addSpaceTask();
			} else {
				addGlobalTask();
			}
			break;

		case R.id.actionbar_refresh:
			startActionBarRefreshAnimation();
			refresh();
			break;

		default:
			consumed = super.onOptionsItemSelected(item);
			break;
		}

		return consumed;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Requeries on resume only after an initial refresh and when more than 200 ms have passed
		// since the last one.
		if (mInitialRefreshLaunched
				&& (System.currentTimeMillis() - mLastRefreshTimeStamp) > 200L) {
			requeryFragment();
		}
	}

	@Override
	public void refresh() {
		super.refresh();

		// Only content type 0 uses the global endpoints; any other value uses the space ones.
		boolean isGlobalContext = (mContentType == 0) ? true
				: false;

		Intent intent;
		switch (activeTab) {
		case 4:
			intent = isGlobalContext ? api.getTasksCompletedByMe(0, receiver)
					: api.getSpaceTasksCompletedByMe(spaceId, 0, receiver);
			break;

		case 5:
			intent = isGlobalContext ? api.getMyDelegatedTasks(0, receiver)
					: api.getMyDelegatedSpaceTasks(spaceId, 0, receiver);
			break;

		case 6:
		default:
			intent = isGlobalContext ? api.getMyTasks(0, receiver) : api
					.getMySpaceTasks(spaceId, 0, receiver);
			break;
		}

		// Each branch only builds the request intent with the shared receiver; this starts it.
		startAPIService(intent);
	}

	@Override
	public void requeryFragment() {
		// Nothing to requery before the first load finishes.
		if (adapter != null) {
			adapter.requeryTaskList();
		}
	}

	private void setActivateTab(int tabNumber) {
		// Other values are ignored, leaving the tabs and loader unchanged.
		if (tabNumber == 4
				|| tabNumber == 5
				|| tabNumber == 6) {
			makeTabUnselected(tasksCompleted);
			makeTabUnselected(tasksDelegated);
			makeTabUnselected(tasksMy);

			if (tabNumber == 4) {
				makeTabSelected(tasksCompleted);
				trackingTabsHelper
						.trackTab("view.tasks.completed");
			} else if (tabNumber == 5) {
				makeTabSelected(tasksDelegated);
				trackingTabsHelper
						.trackTab("view.tasks.delegated");
			} else if (tabNumber == 6) {
				makeTabSelected(tasksMy);
				trackingTabsHelper
						.trackTab("view.tasks");
			}

			// Each tab has its own loader id, so the old tab's loader is destroyed when switching.
			if (loaderManager != null && activeTab != tabNumber) {
				loaderManager.destroyLoader(activeTab);
			}
			activeTab = tabNumber;

			// Keeps the handler's tab in step with activeTab before the refresh below.
			taskHandler.setCurrentTab(activeTab);

			// Clearing it makes the next query use limit 20 and keeps the spinner until the server
			// data arrives.
			adapter = null;
			loadLocalData();
			refresh();
		}
	}

	private void setEmptyView(View emptyView) {
		// Hides both candidates so that only the view passed to ListView.setEmptyView can appear.
		emptySpinner.setVisibility(View.GONE);
		this.emptyView.setVisibility(View.GONE);
		listView.setEmptyView(emptyView);
	}

	private void showTaskItem(long id) {
		try {
			// Builds a view URI ending in task/<id>, carrying the current context and space in
			// extras.
			Uri uri = Podio.CONTENT_URI.buildUpon()
					.appendEncodedPath("task")
					.appendEncodedPath(String.valueOf(id)).build();

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(uri);
			intent.putExtra("content_type", mContentType);
			intent.putExtra("space_id", spaceId);

			getActivity().startActivityForResult(intent, 987);
		} catch (Exception e) {
			PNovodaLog.e("Feature not implemented yet");
		}
	}
}
