/*
 * Shows the user's tasks under three tabs: my tasks, delegated and completed. Each tab builds a
 * TaskModel from a filter, narrowed to a space when content type is 1, and the fragment observes
 * that model. A REFRESH update rebuilds the list adapter while keeping the scroll position. A
 * GET_NEXT_PAGE update appends a page to the existing adapter. Switching tabs replaces the model
 * and refreshes it. Observation follows onResume and onPause, and initModel also registers the
 * model it creates.
 */
package com.jalsalio.activity.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.activity.adapters.EndlessTaskListAdapter;
import com.jalsalio.activity.adapters.TaskListAdapter;
import com.jalsalio.activity.builders.ActivityIntentBuilder;
import com.jalsalio.mvvm.ModelObserver;
import com.jalsalio.mvvm.taskappwidget.TaskModel;
import com.jalsalio.mvvm.taskappwidget.TaskModelFilter;
import com.jalsalio.rest.Podio;
import com.jalsalio.sdk.provider.TaskProvider;
import com.jalsalio.tracking.TabsTracker;
import com.jalsalio.utils.PNovodaLog;

public class TaskTabsFragment extends PodioFragment implements View.OnClickListener, TaskListAdapter.CheckBoxClickListener, AdapterView.OnItemClickListener,
		ModelObserver<TaskModel.TaskModelUpdate> {

	/**
	 * Set from the arguments in onCreate.
	 */
	private int activeTab;

	private TextView emptyDescription;

	private View emptySpinner;

	private TextView emptyTitle;

	private View emptyView;

	/**
	 * Stores the tab id under "tab_content_index". onCreate reads it back and falls back to
	 * TAB_MY_TASKS when no arguments are present.
	 */
	public static TaskTabsFragment newInstance(int activeTabToShow) {
		TaskTabsFragment result = new TaskTabsFragment();

		Bundle args = new Bundle();

		args.putInt("tab_content_index", activeTabToShow);
		result.setArguments(args);

		return result;
	}

	/**
	 * Null until the first REFRESH update builds it, and cleared again on a tab switch and in
	 * onDestroyView.
	 */
	private EndlessTaskListAdapter adapter;

	private ListView listView;

	private int mContentType;

	private TextView tasksCompleted;

	private TextView tasksDelegated;

	private TextView tasksMy;

	private TaskModel taskModel;

	private int spaceId;
	private String spaceName;
	private TabsTracker trackingTabsHelper = new TabsTracker();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setActivateTab calls initModel again, so the model created in onCreate is replaced by a
		// new one for the same tab, which is then refreshed.
		setActivateTab(activeTab);
	}

	@Override
	public void onCheckBoxClick(boolean checked, int taskId) {

		// Passes the checkbox state straight to the model for that task id.
		if (checked == true) {
			taskModel.setTaskCompleted(taskId, true);
		} else {
			taskModel.setTaskCompleted(taskId, false);
		}

	}

	@Override
	public void onClick(View v) {
		// Tabs are matched by view identity against the three tab TextViews set in onCreateView.
		if (v == tasksCompleted) {
			setActivateTab(ActiveTab.TAB_COMPLETED);
		} else if (v == tasksDelegated) {
			setActivateTab(ActiveTab.TAB_DELEGATED);
		} else if (v == tasksMy) {
			setActivateTab(ActiveTab.TAB_MY_TASKS);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		Bundle args = getArguments();

		activeTab = args != null ? args.getInt("tab_content_index", ActiveTab.TAB_MY_TASKS) : ActiveTab.TAB_MY_TASKS;

		Intent intent = getActivity().getIntent();

		mContentType = intent.getIntExtra("content_type", 0);

		// Space id and name are read only for content type 1. Otherwise they stay 0 and null, and
		// no space filter is applied.
		if (mContentType == 1) {
			spaceId = intent.getIntExtra("space_id", 0);
			spaceName = intent.getStringExtra("space_name");
		}

		initModel();

		// Asks the freshly built model for its first page right away.
		taskModel.getNextPage();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu, this adds items to the action bar if it is present.
		inflater.inflate(R.menu.actionbar_tasks, menu);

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fra_task_tabs, null);

		emptyView = root.findViewById(R.id.empty_view);
		emptySpinner = root.findViewById(R.id.list_empty_spinner);

		emptyTitle = (TextView) root.findViewById(R.id.empty_title);
		emptyTitle.setText(R.string.list_empty_title_tasks);

		emptyDescription = (TextView) root.findViewById(R.id.empty_description);

		listView = (ListView) root.findViewById(R.id.list_tasks);

		listView.setOnItemClickListener(this);
		// Until the first REFRESH update, an empty list shows the spinner rather than the empty
		// message.
		listView.setEmptyView(emptySpinner);

		tasksCompleted = (TextView) root.findViewById(R.id.tab_3);
		tasksCompleted.setText(R.string.task_page_completed);
		tasksCompleted.setOnClickListener(this);
		tasksCompleted.setVisibility(View.VISIBLE);

		tasksDelegated = (TextView) root.findViewById(R.id.tab_2);
		tasksDelegated.setText(R.string.task_page_delegated);
		tasksDelegated.setOnClickListener(this);
		tasksDelegated.setVisibility(View.VISIBLE);

		tasksMy = (TextView) root.findViewById(R.id.tab_1);
		tasksMy.setText(R.string.task_page_my_tasks);
		tasksMy.setOnClickListener(this);
		tasksMy.setVisibility(View.VISIBLE);

		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		adapter = null;
	}

	@Override
	public void onItemClick(AdapterView<?> list, View view, int position, long id) {
		showTaskItem(id);
	}

	@Override
	public void onModelChanged(TaskModel.TaskModelUpdate update) {
		// Next-page results are appended to the current adapter, which also records whether more
		// pages exist.
		if (update.getRequestType().equals(TaskModel.RequestType.GET_NEXT_PAGE)) {
			adapter.addPendingPage(update.getResult(), update.getHasMorePages());
		} else if (update.getRequestType().equals(TaskModel.RequestType.REFRESH)) {

			// Swaps the spinner for the empty message, because loading has finished. The completed
			// tab gets its own empty description.
			setEmptyView(emptyView);

			boolean isCompletedTab = activeTab == ActiveTab.TAB_COMPLETED;
			int res = isCompletedTab ? R.string.list_empty_description_tasks_completed : R.string.list_empty_description_tasks;
			emptyDescription.setText(res);

			// Saves the scroll position before the adapter is replaced. For example, if position
			// 12 is first visible with its top at -30 px, setSelectionFromTop(12, -30) restores
			// the same spot after setAdapter.
			int index = listView.getFirstVisiblePosition();
			View v = listView.getChildAt(0);
			int top = (v == null) ? 0 : v.getTop();

			// The adapter receives the model so that it can request further pages itself.
			adapter = new EndlessTaskListAdapter(update.getResult(), taskModel, update.getHasMorePages());
			adapter.setCheckBoxClickListener(this);
			listView.setAdapter(adapter);
			listView.setSelectionFromTop(index, top);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int itemId = item.getItemId();

		switch (itemId) {
		case R.id.actionbar_add_task: {
			if (mContentType == 1)
				addSpaceTask();
			else
				addGlobalTask();
			break;
		}

		case R.id.actionbar_refresh: {
			startActionBarRefreshAnimation();
			refresh();
			break;
		}

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The fragment observes the model only while resumed. onResume registers it again.
		taskModel.unRegisterObserver(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		taskModel.registerObserver(this);
	}

	@Override
	public void refresh() {
		super.refresh();

		// Shows the spinner while the model re-fetches the pages it has already fetched.
		setEmptyView(emptySpinner);

		taskModel.refreshCurrentFetchedPages();
	}

	private void addGlobalTask() {
		Intent i = ActivityIntentBuilder.buildTaskAddGlobalIntent();
		getActivity().startActivityForResult(i, 987);
	}

	private void addSpaceTask() {
		Intent i = ActivityIntentBuilder.buildTaskAddSpaceIntent(spaceId, spaceName);
		getActivity().startActivityForResult(i, 987);
	}

	/**
	 * Unregisters the previous model first, so that it cannot deliver updates after being
	 * replaced. The completed and delegated tabs use their own filter names. Any other tab value
	 * uses "my_tasks" grouped by due date.
	 */
	private void initModel() {
		if (taskModel != null) {
			taskModel.unRegisterObserver(this);
		}

		TaskModelFilter filter;
		switch (activeTab) {
		case ActiveTab.TAB_COMPLETED:
			filter = new TaskModelFilter("my_completed_tasks");
			break;
		case ActiveTab.TAB_DELEGATED:
			filter = new TaskModelFilter("my_delegated_tasks");
			break;
		default:
			filter = new TaskModelFilter("my_tasks");
			filter.setGrouping(TaskProvider.GetTaskFilter.Grouping.DUE_DATE);
			break;
		}

		if (mContentType == 1) {
			filter.setSpaceId(spaceId);
		}

		taskModel = new TaskModel(filter);
		taskModel.registerObserver(this);
	}

	/**
	 * Rebuilds the text from a plain String, which drops earlier spans, and bolds the whole label.
	 */
	public static void makeTabSelected(TextView view) {
		SpannableString spanString = new SpannableString(String.valueOf(view.getText()));
		spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(spanString);
	}

	/**
	 * Works the same way as makeTabSelected, but applies a NORMAL style span, which clears any
	 * earlier bold.
	 */
	public static void makeTabUnselected(TextView view) {
		SpannableString spanString = new SpannableString(String.valueOf(view.getText()));
		spanString.setSpan(new StyleSpan(Typeface.NORMAL), 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(spanString);
	}

	/**
	 * Ignores ids other than 4, 5 and 6. It resets all three labels, bolds the chosen one and
	 * records a tracking event. It then clears the adapter, builds a new model, shows the spinner
	 * and refreshes.
	 */
	private void setActivateTab(int activeTab) {

		if (activeTab == ActiveTab.TAB_COMPLETED || activeTab == ActiveTab.TAB_DELEGATED || activeTab == ActiveTab.TAB_MY_TASKS) {

			makeTabUnselected(tasksCompleted);
			makeTabUnselected(tasksDelegated);
			makeTabUnselected(tasksMy);

			if (activeTab == ActiveTab.TAB_COMPLETED) {
				makeTabSelected(tasksCompleted);
				trackingTabsHelper.trackTab("view.tasks.completed");
			} else if (activeTab == ActiveTab.TAB_DELEGATED) {
				makeTabSelected(tasksDelegated);
				trackingTabsHelper.trackTab("view.tasks.delegated");
			} else if (activeTab == ActiveTab.TAB_MY_TASKS) {
				makeTabSelected(tasksMy);
				trackingTabsHelper.trackTab("view.tasks");
			}

			this.activeTab = activeTab;

			adapter = null;

			initModel();

			setEmptyView(emptySpinner);
			refresh();
		}
	}

	/**
	 * Hides both candidate empty views first. ListView only toggles the view it is given, so the
	 * other one would otherwise stay visible.
	 */
	private void setEmptyView(View view) {
		emptySpinner.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		listView.setEmptyView(view);
	}

	/**
	 * Uses the clicked row id as the task id in a content URI ending in task/<id>, and opens it
	 * with ACTION_VIEW. Content type and space id are passed along. Any exception is logged
	 * instead of propagated.
	 */
	private void showTaskItem(long id) {
		try {
			Uri uri;
			uri = Podio.CONTENT_URI.buildUpon().appendEncodedPath("task").appendEncodedPath(String.valueOf(id)).build();

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(uri);
			intent.putExtra("content_type", mContentType);
			intent.putExtra("space_id", spaceId);

			getActivity().startActivityForResult(intent, 987);
		} catch (Exception e) {
			PNovodaLog.e("Feature not implemented yet");
		}
	}

	/**
	 * The tab ids are 6, 5 and 4; they are what newInstance takes and what the activeTab field
	 * holds.
	 */
	interface ActiveTab {
		int TAB_MY_TASKS = 6;
		int TAB_DELEGATED = 5;
		int TAB_COMPLETED = 4;
	}

}
