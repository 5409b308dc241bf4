/*
 * Shows tasks stored by the content provider through a CursorLoader whose selection and order
 * depend on the tab and on user or workspace scope. Alongside this, buildFirstPageIntent asks the
 * service for page 0, and a successful answer restarts the loader so fresh rows are shown.
 * ViewState lives in BaseFragment's store under its class name. It is read by the loader query and
 * the fetch, and it is handed to the Endless adapter. Choosing a tab resets the row count, drops
 * the adapter, restarts the loader and fetches again.
 */
package com.jalsalio.activity.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.jalsalio.R;
import com.jalsalio.activity.adapters.TaskCursorAdapter;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.auth.AccountSession;
import com.jalsalio.service.ApiIntents;
import com.jalsalio.service.handler.TaskHandler;
import com.jalsalio.service.receiver.ReceiverWithHandler;
import app.provider.PodioContract;

import org.codehaus.jackson.JsonNode;

/**
 * Task list with the tabs my tasks, delegated and completed, for the user ("content_type" 0) or
 * for one workspace ("content_type" 1 with "space_id"). The first page is fetched here; the
 * adapter pages on from there.
 */
public class TaskListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Tab ids are only compared, in switches and equality checks; they are never used as indices.
	 */
	public static final int TAB_MY_TASKS = 6;
	public static final int TAB_DELEGATED = 5;
	public static final int TAB_COMPLETED = 4;

	private static final int LOADER_ID = 0;
	/**
	 * Rows per query at first; each tab change resets the limit to this.
	 */
	private static final int PAGE_SIZE = 20;

	/**
	 * What the list shows and how many rows of it are loaded; kept in the store so it survives
	 * recreation.
	 */
	public static class ViewState {
		/**
		 * Default tab when no argument gives one.
		 */
		private int tabIndex = TAB_MY_TASKS;
		private int contentType;
		private int spaceId;
		/**
		 * Becomes the "limit" query parameter of the task URI; the adapter receives this state
		 * object.
		 */
		private int loadedCount = PAGE_SIZE;

		public int getTabIndex() {
			return tabIndex;
		}

		public void setTabIndex(int tabIndex) {
			this.tabIndex = tabIndex;
		}

		public int getContentType() {
			return contentType;
		}

		public int getSpaceId() {
			return spaceId;
		}

		public int getLoadedCount() {
			return loadedCount;
		}

		public void setLoadedCount(int loadedCount) {
			this.loadedCount = loadedCount;
		}
	}

	private ViewState state;
	private ListView listView;
	private View emptyView;
	/**
	 * Null until the first load finishes and again after each tab change, so the next
	 * onLoadFinished builds a fresh adapter.
	 */
	private TaskCursorAdapter.Endless adapter;
	private TextView tabMy;
	private TextView tabDelegated;
	private TextView tabCompleted;

	public static TaskListFragment newInstance(int tabIndex) {
		TaskListFragment fragment = new TaskListFragment();
		Bundle args = new Bundle();
		args.putInt("com.jalsalio.tab_content_index", tabIndex);
		fragment.setArguments(args);
		return fragment;
	}

	public static void highlightTab(TextView view) {
		setTabStyle(view, Typeface.BOLD);
	}

	public static void resetTab(TextView view) {
		setTabStyle(view, Typeface.NORMAL);
	}

	private static void setTabStyle(TextView view, int style) {
		// Rebuilding from plain text drops the earlier span, so resetTab removes bold instead of
		// stacking styles.
		SpannableString text = new SpannableString(String.valueOf(view.getText()));
		text.setSpan(new StyleSpan(style), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(text);
	}

	private void initState() {
		// A stored state means the fragment was recreated; the intent and arguments are not read
		// again, so the tab the user picked is kept.
		state = (ViewState) getStore().get(ViewState.class.getName());
		if (state == null) {
			state = new ViewState();
			Intent intent = getActivity().getIntent();
			state.contentType = intent.getIntExtra("content_type", 0);
			if (state.contentType == 1) {
				// The id may be a long or an int extra. An int extra 42 makes getLongExtra fall
				// back to its default, which is the int lookup, so the result is 42.
				state.spaceId = (int) intent.getLongExtra("space_id", intent.getIntExtra("space_id", 0));
			}
			Bundle args = getArguments();
			if (args != null) {
				state.tabIndex = args.getInt("com.jalsalio.tab_content_index", TAB_MY_TASKS);
			}
			getStore().put(ViewState.class.getName(), state);
		}
	}

	private Intent buildFirstPageIntent() {
		ApiIntents service = PodioApplication.getService();
		// Only success restarts the loader; plain results and errors are ignored, so a failed
		// fetch leaves the rows already stored on screen.
		ReceiverWithHandler receiver = new ReceiverWithHandler(new Handler(), new TaskHandler(state.getContentType()),
				getActivity()) {

			@Override
			public void onSuccess(JsonNode data) {
				// Skipped when isActivityGone is true, so a late answer does not touch the loader
				// manager.
				if (!isActivityGone()) {
					getLoaderManager().restartLoader(LOADER_ID, null, TaskListFragment.this);
				}
			}

			@Override
			public void onResult(int resultCode, String result) {
			}

			@Override
			public boolean handleError(boolean errorPropagatable, JsonNode errorJson) {
				return false;
			}
		};
		// Only content type 0 uses the user-wide calls; every other type passes spaceId. Each call
		// asks for page 0.
		boolean global = state.getContentType() == 0;
		switch (state.getTabIndex()) {
		case TAB_COMPLETED:
			return global ? service.getCompletedTasksForUser(0, receiver)
					: service.getCompletedTasks(state.getSpaceId(), 0, receiver);
		case TAB_DELEGATED:
			return global ? service.getTasksCreatedByUser(0, receiver)
					: service.getSpaceTasksCreatedByUser(state.getSpaceId(), 0, receiver);
		// Covers TAB_MY_TASKS and any unknown index, as showTabs and onCreateLoader also fall back
		// to my tasks.
		default:
			return global ? service.getOpenTasks(0, receiver)
					: service.getSpaceOpenTasks(state.getSpaceId(), 0, receiver);
		}
	}

	private void selectTab(int tabIndex) {
		state.setTabIndex(tabIndex);
		// Reset before the restart so the new tab's query starts with one page.
		state.setLoadedCount(PAGE_SIZE);
		showTabs();
		// With no adapter the list shows emptyView until the new cursor arrives, instead of the
		// old tab's rows.
		adapter = null;
		listView.setAdapter(null);
		getLoaderManager().restartLoader(LOADER_ID, null, this);
		openHostScreen(buildFirstPageIntent());
	}

	private void showTabs() {
		resetTab(tabMy);
		resetTab(tabDelegated);
		resetTab(tabCompleted);
		highlightTab(state.getTabIndex() == TAB_COMPLETED ? tabCompleted
				: state.getTabIndex() == TAB_DELEGATED ? tabDelegated : tabMy);
	}

	@Override
	public void markRefreshed() {
		// Every refresh also fetches the first page again.
		super.markRefreshed();
		openHostScreen(buildFirstPageIntent());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// State must exist before showTabs and initLoader, because both read it.
		initState();
		showTabs();
		getLoaderManager().initLoader(LOADER_ID, null, this);
		// The first page is fetched only while loaded is false.
		if (!loaded) {
			markRefreshed();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == tabMy) {
			selectTab(TAB_MY_TASKS);
		} else if (v == tabDelegated) {
			selectTab(TAB_DELEGATED);
		} else if (v == tabCompleted) {
			selectTab(TAB_COMPLETED);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fra_task_tabs, container, false);

		tabMy = (TextView) root.findViewById(R.id.tab_1);
		tabMy.setText(R.string.task_page_my_tasks);
		tabMy.setOnClickListener(this);
		tabDelegated = (TextView) root.findViewById(R.id.tab_2);
		tabDelegated.setText(R.string.task_page_delegated);
		tabDelegated.setOnClickListener(this);
		tabCompleted = (TextView) root.findViewById(R.id.tab_3);
		tabCompleted.setText(R.string.task_page_completed);
		tabCompleted.setOnClickListener(this);

		emptyView = root.findViewById(R.id.empty_view);
		((TextView) root.findViewById(R.id.empty_title)).setText(R.string.list_empty_title_tasks);
		((TextView) root.findViewById(R.id.empty_description)).setText(R.string.list_empty_description_tasks);

		listView = (ListView) root.findViewById(R.id.list_tasks);
		// AdapterView shows emptyView while the adapter is null or empty, including during a tab
		// switch.
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(this);
		return root;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String uid = AccountSession.getInstance().getUserId();
		// For example, my tasks in workspace 7 for user "12" gives "completed=? AND
		// responsible_user_id=? AND space_id=?" with {"0","12","7"}.
		boolean inSpace = state.getContentType() == 1;
		String spaceFilter = inSpace ? " AND space_id=?" : "";
		String space = String.valueOf(state.getSpaceId());

		String selection;
		String[] selectionArgs;
		String orderBy;
		switch (state.getTabIndex()) {
		case TAB_COMPLETED:
			selection = "completed=? AND completed_by_id=?" + spaceFilter;
			// The space id is added last, only in workspace scope, to match the placeholder
			// appended by spaceFilter.
			selectionArgs = inSpace ? new String[] { "1", uid, space } : new String[] { "1", uid };
			orderBy = "completed_on DESC";
			break;
		case TAB_DELEGATED:
			// Delegated means open tasks the user created that are assigned to someone else.
			selection = "completed=? AND responsible_user_id<>? AND created_by_id=?" + spaceFilter;
			selectionArgs = inSpace ? new String[] { "0", uid, uid, space } : new String[] { "0", uid, uid };
			orderBy = "responsible_name ASC, due_on ASC";
			break;
		default:
			selection = "completed=? AND responsible_user_id=?" + spaceFilter;
			selectionArgs = inSpace ? new String[] { "0", uid, space } : new String[] { "0", uid };
			orderBy = "due_on ASC";
			break;
		}

		// The row limit travels as a URI query parameter, not in the selection.
		return new CursorLoader(getActivity(), PodioContract.TASK_URI.buildUpon()
				.appendQueryParameter("limit", String.valueOf(state.getLoadedCount())).build(),
				null, selection, selectionArgs, orderBy);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Passes the clicked row id and whether the list is user-wide.
		startActivity(ActivityIntents.taskIntent(id, state.getContentType() == 0));
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The first cursor after creation or a tab change builds the adapter around the shared
		// state; later cursors are swapped in.
		if (adapter == null) {
			adapter = new TaskCursorAdapter.Endless(state, getActivity(), cursor);
			listView.setAdapter(adapter);
		} else {
			adapter.updateCursor(cursor);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the cursor but keeps the adapter, so the next load reuses it.
		if (adapter != null) {
			adapter.updateCursor(null);
		}
	}
}
