/*
 * Shows the user's tasks in three tabs (mine, delegated by me, completed by me), either across all
 * work or limited to one space, depending on the "content_type" extra of the host activity's
 * intent. Rows are read from the local content provider through a CursorLoader whose id is the
 * active tab. The network side is fetched through the API service with a DataReceiver that reloads
 * the local data when a call finishes or fails. Tab choice, row limit, scroll position and refresh
 * offset live in a TaskTabsState kept in the retain fragment, so they survive configuration
 * changes. Opening a task or the add screen uses request code 987, and a RESULT_OK for that code
 * triggers a refresh in onResume.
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
import android.text.SpannableString;
import android.text.Spanned;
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
import com.jalsalio.activity.adapters.EndlessTaskListAdapter_OLD_LS;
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

public class TaskTabsFragment_OLD_LS extends PodioFragment
		implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener,
		TaskListAdapter_OLD.CheckBoxClickListener_OLD, AdapterView.OnItemClickListener,
		PodioDataHelper.OnDataChangedListener {

	private static final String TAG = TaskTabsFragment_OLD_LS.class
			.getSimpleName();

	/**
	 * Columns read for each task row; the list's item id is what onItemClick passes on as the task
	 * id.
	 */
	private static final String[] PROJ = { "_id", "created_by_name", "text",
			"has_ref", "ref_title", "completed", "comment_count",
			"responsible_user_id", "group_value", "responsible_name",
			"created_by_id" };

	/**
	 * Per-screen state, stored in the retain fragment under this class's name so one instance
	 * outlives the fragment across configuration changes.
	 */
	public static class TaskTabsState {

		private int activeTab;
		private int listViewPosition;
		private int listViewTop;
		private boolean performOnActivityResultRefresh;
		private int mContentType;
		private int spaceId;
		private String spaceName;
		/**
		 * Row cap sent as the "limit" query parameter of the local task query; it only grows until
		 * resetListOffsetValues sets it back to zero.
		 */
		private int sqliteTotalLimit;

		/**
		 * Network offset to reload from after a task screen returns RESULT_OK, rounded down to a
		 * multiple of 20 in onItemClick.
		 */
		private int refreshOffset = 0;

		public int getActiveTab() {
			return activeTab;
		}

		public int getContentType() {
			return mContentType;
		}

		public int getListViewPosition() {
			return listViewPosition;
		}

		public int getListViewTop() {
			return listViewTop;
		}

		public boolean getPerformOnActivityResultRefresh() {
			return performOnActivityResultRefresh;
		}

		public int getRefreshOffset() {
			return refreshOffset;
		}

		public int getSpaceId() {
			return spaceId;
		}

		public String getSpaceName() {
			return spaceName;
		}

		public int getSqliteTotalLimit() {
			return sqliteTotalLimit;
		}

		/**
		 * Clears the limit, scroll position and refresh offset, but keeps the tab, content type
		 * and space.
		 */
		public void resetListOffsetValues() {
			sqliteTotalLimit = 0;
			listViewPosition = 0;
			listViewTop = 0;
			refreshOffset = 0;
		}

		public void setActiveTab(int activeTab) {
			this.activeTab = activeTab;
		}

		public void setContentType(int contentType) {
			this.mContentType = contentType;
		}

		public void setListViewPosition(int listViewPosition) {
			this.listViewPosition = listViewPosition;
		}

		public void setListViewTop(int listViewTop) {
			this.listViewTop = listViewTop;
		}

		public void setPerformOnActivityResultRefresh(
				boolean performOnActivityResultRefresh) {
			this.performOnActivityResultRefresh = performOnActivityResultRefresh;
		}

		public void setRefreshOffset(int refreshOffset) {
			this.refreshOffset = refreshOffset;
		}

		public void setSpaceId(int spaceId) {
			this.spaceId = spaceId;
		}

		public void setSpaceName(String spaceName) {
			this.spaceName = spaceName;
		}

		public void setSqliteTotalLimit(int sqliteTotalLimit) {
			this.sqliteTotalLimit = sqliteTotalLimit;
		}
	}

	/**
	 * String.valueOf builds a plain string from the text, so any earlier style span is dropped
	 * before the whole text is set bold.
	 */
	public static void makeTabSelected(TextView tab) {
		SpannableString spanString = new SpannableString(
				String.valueOf(tab.getText()));
		spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tab.setText(spanString);
	}

	/**
	 * Same as makeTabSelected but with a NORMAL style span, which removes the bold from a tab that
	 * was selected before.
	 */
	public static void makeTabUnselected(TextView tab) {
		SpannableString spanString = new SpannableString(
				String.valueOf(tab.getText()));
		spanString.setSpan(new StyleSpan(Typeface.NORMAL), 0,
				spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tab.setText(spanString);
	}

	/**
	 * The index is read back in onActivityCreated and becomes the active tab, which is also the
	 * loader id; 4, 5 and 6 are the only tab values setActivateTab acts on.
	 */
	public static TaskTabsFragment_OLD_LS newInstance(int index) {
		TaskTabsFragment_OLD_LS tabsFragment = new TaskTabsFragment_OLD_LS();
		Bundle argsBundle = new Bundle();
		argsBundle.putInt("tab_content_index", index);
		tabsFragment.setArguments(argsBundle);
		return tabsFragment;
	}

	/**
	 * Null means no list has been shown since the last reset; onCreateLoader and onLoadFinished
	 * use this to tell a first load from a reload.
	 */
	private EndlessTaskListAdapter_OLD_LS adapter;

	private API api;
	private TaskDataHelper dataHelper;
	private TaskTabsState mTaskTabsState;
	private TextView emptyDescription;
	private View emptySpinner;
	private TextView emptyTitle;
	private View emptyView;
	private ListView listView;
	private LoaderManager loaderManager;

	private DataReceiver receiver;

	private TaskHandler taskHandler;

	private TextView tasksCompleted;
	private TextView tasksDelegated;
	private TextView tasksMy;

	private TabsTracker trackingTabsHelper = new TabsTracker();

	private void addGlobalTask() {
		Intent intent = ActivityIntentBuilder.buildTaskAddGlobalIntent();
		startActivityForResult(intent, 987);
	}

	private void addSpaceTask() {
		Intent intent = ActivityIntentBuilder.buildTaskAddSpaceIntent(
				mTaskTabsState.getSpaceId(), mTaskTabsState.getSpaceName());
		startActivityForResult(intent, 987);
	}

	/**
	 * Shows the spinner as the empty view and restarts the loader whose id is the active tab. It
	 * does nothing before onActivityCreated or after onDestroyView, when loaderManager or the
	 * activity is missing.
	 */
	private void loadLocalData() {
		if (loaderManager != null && getActivity() != null) {
			setEmptyView(emptySpinner);
			loaderManager.restartLoader(mTaskTabsState.getActiveTab(), null,
					this);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		dataHelper = new TaskDataHelper((PodioActivity) getActivity(), this);
		loaderManager = getLoaderManager();

		Activity activity = getActivity();

		// A retained state object means a configuration change, so the saved tab, limit and scroll
		// position are reused instead of reading the arguments again.
		mTaskTabsState = (TaskTabsState) getRetainFragment().getStateObject(
				TaskTabsState.class.getName());
		if (mTaskTabsState == null) {
			mTaskTabsState = new TaskTabsState();

			Bundle bundle = getArguments();
			// Without arguments or without the key, the "my tasks" tab (6) is used.
			mTaskTabsState.setActiveTab(bundle != null ? bundle.getInt(
					"tab_content_index", 6) : 6);

			Intent activityIntent = activity.getIntent();
			mTaskTabsState.setContentType(activityIntent.getIntExtra(
					"content_type", 0));
			// Space id and name are read only for content type 1; for global tasks the space id
			// stays 0.
			if (mTaskTabsState.getContentType() == 1) {
				mTaskTabsState.setSpaceId(activityIntent.getIntExtra(
						"space_id", 0));
				mTaskTabsState.setSpaceName(activityIntent
						.getStringExtra("space_name"));
			}

			getRetainFragment().putStateObject(
					TaskTabsState.class.getName(), mTaskTabsState);
		}

		api = PodioApplication.getAPI();
		Handler uiHandler = new Handler();

		taskHandler = new TaskHandler(mTaskTabsState.getContentType(),
				mTaskTabsState.getSpaceId());
		// The receiver reloads local data when a network call finishes or fails, so the list
		// always shows what the handler wrote to the provider.
		receiver = new DataReceiver(uiHandler, taskHandler, activity) {

			// Holds the last code from onServerResponse; it stays 200 until a response reports
			// otherwise.
			int resultCode = 200; // Assume success-code if no result code

			@Override
			public void onChildPostExecute(JsonNode jsonResult) {
				TaskTabsFragment_OLD_LS.this.loadLocalData();
			}

			@Override
			public boolean onFailure(boolean errorPropagate,
					JsonNode jsonObject) {
				boolean isHandled = false;
				TaskTabsFragment_OLD_LS.this.loadLocalData();

				// A 403 shows the no-access message, marks the failure as handled and sets the
				// code back to 200 so a later failure does not repeat the message.
				if (resultCode == 403) {
					Toast.makeText(getContext(),
							R.string.no_access_workspace, Toast.LENGTH_LONG)
							.show();
					resultCode = 200;
					isHandled = true;
				}

				return isHandled;
			}

			@Override
			public void onServerResponse(int resultCode, String response) {
				this.resultCode = resultCode;
			}
		};

		setActivateTab(mTaskTabsState.getActiveTab());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/*
		 * If the started activity has ended with RESULT_OK, we set a flag to
		 * refresh the task list in onResume(). Otherwise the flag and the
		 * saved refresh offset are reset.
		 */

		if (resultCode == Activity.RESULT_OK && requestCode == 987) {
			// Request code 987 is used by every startActivityForResult call in this class; the
			// refresh itself waits for onResume.
			mTaskTabsState.setPerformOnActivityResultRefresh(true);
		} else {
			mTaskTabsState.setRefreshOffset(0);
			mTaskTabsState.setPerformOnActivityResultRefresh(false);
		}
	}

	@Override
	public void onCheckBoxClick(CheckBox checkBox, int position, int taskId) {
		// The helper must know the task id before the call; it reports back through onDataChanged,
		// which reloads the list.
		dataHelper.setTaskId(taskId);
		if (checkBox.isChecked()) {
			dataHelper.completeTask();
		} else {
			dataHelper.incompleteTask();
		}
	}

	@Override
	public void onClick(View view) {
		int oldActiveTab = mTaskTabsState.getActiveTab();
		int activeTab = 6;
		// Views that are not one of the three tabs fall back to tab 6. Clicking the tab already
		// active does nothing, so its list and scroll position stay.
		if (view == tasksCompleted) {
			activeTab = 4;
		} else if (view == tasksDelegated) {
			activeTab = 5;
		} else if (view == tasksMy) {
			activeTab = 6;
		}
		if (oldActiveTab != activeTab) {
			resetListOffsetValues();
			setActivateTab(activeTab);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/*
		 * Set that this fragment will participate in menu creation.
		 */
		setHasOptionsMenu(true);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int connectorId, Bundle bundle) {
		Activity activity = getActivity();
		if (activity == null) {
			return null;
		}

		if (adapter != null && !mInitialRefreshLaunched) {
		}

		String contextWhere = "";

		UserAccount userAccount = UserAccount.getInstance();
		String userLocalId = userAccount.getLoggedInUserId();
		String where;
		String[] selectionArgs;
		String sortOrder;

		// If in context of space, filter by space id
		if (mTaskTabsState.getContentType() == 1) {
			contextWhere = " AND space_id=?";
		}
		switch (connectorId) {
		case 4:
			where = "completed=? AND completed_by_id=?";
			selectionArgs = new String[] { "1", userLocalId };
			if (mTaskTabsState.getContentType() == 1) {
				selectionArgs = new String[] { "1", userLocalId,
						String.valueOf(mTaskTabsState.getSpaceId()) };
			}
			sortOrder = "completed_on DESC";
			break;
		case 5:
			where = "completed=? AND responsible_user_id<>? AND created_by_id=?";
			selectionArgs = new String[] { "0", userLocalId, userLocalId };
			if (mTaskTabsState.getContentType() == 1) {
				selectionArgs = new String[] { "0", userLocalId, userLocalId,
						String.valueOf(mTaskTabsState.getSpaceId()) };
			}
			sortOrder = "responsible_name ASC, due_on ASC";
			break;
		default:
			where = "completed=? AND responsible_user_id=?";
			selectionArgs = new String[] { "0", userLocalId };
			if (mTaskTabsState.getContentType() == 1) {
				selectionArgs = new String[] { "0", userLocalId,
						String.valueOf(mTaskTabsState.getSpaceId()) };
			}
			sortOrder = "due_on ASC";
			break;
		}

		// Use the greater of the list size and the stored limit
		final int MINIMUM_OFFSET = 20;
		// The limit covers at least 20 rows or all rows already shown, and never shrinks. For
		// example, with 35 rows listed and a stored limit of 40 the query asks for 40; with 50
		// rows it asks for 50.
		int listViewOffset = MINIMUM_OFFSET;

		if (adapter != null && adapter.getCount() > MINIMUM_OFFSET) {
			listViewOffset = adapter.getCount();
		}

		if (listViewOffset > mTaskTabsState.getSqliteTotalLimit()) {
			mTaskTabsState.setSqliteTotalLimit(listViewOffset);
		}

		String limitParam = String.valueOf(mTaskTabsState.getSqliteTotalLimit());
		Uri uri = Podio.CONTENT_URI_TASK.buildUpon().appendQueryParameter("limit", limitParam).build();

		return new CursorLoader(activity, uri, PROJ, where + contextWhere,
				selectionArgs, sortOrder);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.actionbar_tasks, menu);

		// Hide the search button if we're not in space context
		if (mTaskTabsState.getContentType() == 1) {
			menu.findItem(R.id.actionbar_search).setVisible(true);
		} else {
			menu.findItem(R.id.actionbar_search).setVisible(false);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Starts with the spinner as the empty view until the first load finishes.
		View view = inflater.inflate(R.layout.fra_task_tabs, null);

		emptyView = view.findViewById(R.id.empty_view);
		emptySpinner = view.findViewById(R.id.list_empty_spinner);
		emptyTitle = (TextView) view.findViewById(R.id.empty_title);
		emptyTitle.setText(R.string.list_empty_title_tasks);
		emptyDescription = (TextView) view.findViewById(R.id.empty_description);

		listView = (ListView) view.findViewById(R.id.list_tasks);
		listView.setOnItemClickListener(this);
		listView.setEmptyView(emptySpinner);

		tasksCompleted = (TextView) view.findViewById(R.id.tab_3);
		tasksCompleted.setText(R.string.task_page_completed);
		tasksCompleted.setOnClickListener(this);
		tasksCompleted.setVisibility(View.VISIBLE);

		tasksDelegated = (TextView) view.findViewById(R.id.tab_2);
		tasksDelegated.setText(R.string.task_page_delegated);
		tasksDelegated.setOnClickListener(this);
		tasksDelegated.setVisibility(View.VISIBLE);

		tasksMy = (TextView) view.findViewById(R.id.tab_1);
		tasksMy.setText(R.string.task_page_my_tasks);
		tasksMy.setOnClickListener(this);
		tasksMy.setVisibility(View.VISIBLE);

		return view;
	}

	@Override
	public void onDataChanged(boolean failed) {
		loadLocalData();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (loaderManager != null) {
			// The loader is destroyed and the adapter dropped, so the next view treats its first
			// load as a fresh one.
			loaderManager.destroyLoader(mTaskTabsState.getActiveTab());
			loaderManager = null;
		}

		adapter = null;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		/*
		 * Save position of selection in listView in case a refresh is
		 * performed. A refresh can be performed when results comes back from
		 * task activity view.
		 */
		int remainder = position % 20;
		mTaskTabsState.setRefreshOffset(position - remainder);

		showTaskItem(id);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Detaches the cursor from the adapter before the loader closes it.
		EndlessTaskListAdapter_OLD_LS adapter = (EndlessTaskListAdapter_OLD_LS) listView
				.getAdapter();
		if (adapter != null) {
			adapter.changeCursor(null);
		}
		listView.setAdapter(null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursor, Cursor data) {
		Activity activity = getActivity();
		// Results of a loader for a tab that is no longer active are ignored, for example a load
		// still running when the user switched tabs.
		if (activity == null || cursor.getId() != mTaskTabsState.getActiveTab()) {
			return;
		}

		// On the first load after a reset the spinner stays as the empty view, so an empty local
		// table does not show "no tasks" while the network call is still running; the reload that
		// follows it switches to the real empty message.
		if (adapter != null) {
			setEmptyView(emptyView);

			boolean completedTasksTab = mTaskTabsState.getActiveTab() == 4;
			int resourceId = completedTasksTab ? R.string.list_empty_description_tasks_completed
					: R.string.list_empty_description_tasks;
			emptyDescription.setText(resourceId);
		}

		// The saved position restores the list after a configuration change and is zero after a
		// reset; on a reload the position currently on screen is used instead.
		int position = mTaskTabsState.getListViewPosition();
		int top = mTaskTabsState.getListViewTop();

		// Keep the current scroll position when reloading an existing list
		if (adapter != null) {
			position = listView.getFirstVisiblePosition();
			View v = listView.getChildAt(0);
			top = (v == null) ? 0 : v.getTop();
		}

		// A new adapter is built for each cursor and the scroll position is applied after it is
		// set, because setAdapter resets the list to the top.
		adapter = new EndlessTaskListAdapter_OLD_LS(mTaskTabsState, getActivity(), data);
		adapter.setCheckBoxClickListener(this);
		listView.setAdapter(adapter);
		listView.setSelectionFromTop(position, top);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.actionbar_add_task:
			if (mTaskTabsState.getContentType() == 1) {
				addSpaceTask();
			} else {
				addGlobalTask();
			}
			return true;

		case R.id.actionbar_refresh:
			// The no-argument refresh resets the offsets, so the list is reloaded from the first
			// page.
			startActionBarRefreshAnimation();
			refresh();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();

		/*
		 * If a started activity has just finished with RESULT_OK, refresh the
		 * list from the saved offset.
		 */

		if (mTaskTabsState.getPerformOnActivityResultRefresh()) {
			refresh(mTaskTabsState.getRefreshOffset());
			mTaskTabsState.setRefreshOffset(0);
			mTaskTabsState.setPerformOnActivityResultRefresh(false);
		} else if (mInitialRefreshLaunched
				&& System.currentTimeMillis() - mLastRefreshTimeStamp > 200) {
			refresh();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// The scroll position is saved only across configuration changes; after other stops the
		// stored values stay as they were.
		if (getActivity().isChangingConfigurations()) { // Configuration change
			mTaskTabsState.setListViewPosition(listView.getFirstVisiblePosition());
			View view = listView.getChildAt(0);
			mTaskTabsState.setListViewTop(view != null ? view.getTop() : 0);
		}
	}

	@Override
	public void refresh() {
		super.refresh();
		resetListOffsetValues();
		refresh(0);
	}

	/**
	 * Sets the offset on the handler first, then picks the API call by tab and by global or space
	 * scope. Tabs 4 and 5 have their own calls, and any other tab value gets the "my tasks" call.
	 */
	public void refresh(int offset) {
		taskHandler.setListViewOffset(offset);

		boolean isGlobalTasks = mTaskTabsState.getContentType() == 0;
		Intent intent = null;
		switch (mTaskTabsState.getActiveTab()) {
		case 4:
			if (isGlobalTasks) {
				intent = api.getTasksCompletedByMe(offset, receiver);
			} else {
				intent = api.getSpaceTasksCompletedByMe(
						mTaskTabsState.getSpaceId(), offset, receiver);
			}
			break;
		case 5:
			if (isGlobalTasks) {
				intent = api.getMyDelegatedTasks(offset, receiver);
			} else {
				intent = api.getMyDelegatedSpaceTasks(
						mTaskTabsState.getSpaceId(), offset, receiver);
			}
			break;
		default:
			if (isGlobalTasks) {
				intent = api.getMyTasks(offset, receiver);
			} else {
				intent = api.getMySpaceTasks(mTaskTabsState.getSpaceId(),
						offset, receiver);
			}
			break;
		}

		startAPIService(intent);
	}

	private void resetListOffsetValues() {
		// Clearing the adapter makes the next load start at the top with the 20-row minimum limit.
		adapter = null;
		mTaskTabsState.resetListOffsetValues();
	}

	private void setActivateTab(int activeTab) {
		// Any other value leaves the tabs, the state and the loaders unchanged.
		if (activeTab == 4 || activeTab == 5 || activeTab == 6) {
			makeTabUnselected(tasksCompleted);
			makeTabUnselected(tasksDelegated);
			makeTabUnselected(tasksMy);

			if (activeTab == 4) {
				makeTabSelected(tasksCompleted);
				trackingTabsHelper.trackTab("view.tasks.completed");
			} else if (activeTab == 5) {
				makeTabSelected(tasksDelegated);
				trackingTabsHelper.trackTab("view.tasks.delegated");
			} else if (activeTab == 6) {
				makeTabSelected(tasksMy);
				trackingTabsHelper.trackTab("view.tasks");
			}

			mTaskTabsState.setActiveTab(activeTab);
			// The handler is told the tab so network results are stored for the tab being shown.
			taskHandler.setCurrentTab(mTaskTabsState.getActiveTab());

			loadLocalData();
			// A network fetch is started only when no more than the first page has been loaded. A
			// retained state with a larger limit, such as after rotation, shows the local rows
			// without a fetch.
			if (mTaskTabsState.getSqliteTotalLimit() <= 20) {
				refresh();
			}
		}
	}

	/**
	 * Both candidate views are hidden first; the list then shows whichever one it is given when it
	 * has no rows.
	 */
	private void setEmptyView(View newEmptyView) {

		emptySpinner.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);

		listView.setEmptyView(newEmptyView);
	}

	private void showTaskItem(long taskId) {
		try {
			// Builds a "task/<id>" content URI and passes scope and space along. If starting the
			// activity throws, for example when no activity handles the intent, only a log line is
			// written.
			Uri uri = Podio.CONTENT_URI.buildUpon()
					.appendEncodedPath("task")
					.appendEncodedPath(String.valueOf(taskId)).build();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(uri);
			intent.putExtra("content_type", mTaskTabsState.getContentType());
			intent.putExtra("space_id", mTaskTabsState.getSpaceId());
			startActivityForResult(intent, 987);
		} catch (Exception e) {
			PNovodaLog.e("Feature not implemented yet");
		}
	}

}
