/*
 * Draws each tasks widget and routes its broadcasts. A static home screen view model registry,
 * created lazily and dropped in onDisabled, is shared by this provider and the list service.
 * onUpdate builds each widget's views: action bar intents, a remote adapter bound to the list
 * service, the empty or loading view, and an item-click template that the factory's fill-ins
 * complete. onReceive handles item clicks, reset and init broadcasts, and regained connectivity,
 * which triggers a refresh broadcast to the list factories. Load-more clicks become next-page
 * broadcasts carrying the widget id.
 */
package com.jalsalio.mvvm.taskappwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.jalsalio.R;
import com.jalsalio.activity.builders.ActivityIntentBuilder;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.auth.UserAccount;
import com.jalsalio.tracking.TrackingWidgetHelper;

public class TasksAppWidgetProvider extends AppWidgetProvider {

	/**
	 * Widget type values are stored per widget in preferences and compared by the list view model
	 * and the factory.
	 */
	static final int TASKS_APP_WIDGET_MY_TASKS = 0;
	static final int TASKS_APP_WIDGET_DELEGATED_TASKS = 1;

	/**
	 * Static because the system creates provider instances per broadcast; the registry lives for
	 * the process until onDisabled clears it.
	 */
	private static TasksAppWidgetHomeScreenViewModel sHomeScreenViewModel;

	public static void broadcastNextPageRequest(Context context, int appWidgetId) {
		// Delivered to every registered list factory, and each one compares the widget id with its
		// own.
		Intent broadcastIntent = new Intent("com.jalsalio.intent.action.ACTION_TASKS_WIDGET_LIST_NEXT_PAGE");
		broadcastIntent.putExtra("com.jalsalio.APP_WIDGET_ID", appWidgetId);
		context.sendBroadcast(broadcastIntent);
	}

	public static void broadcastUpdateWidgets(Context context, int[] appWidgetIds) {
		Intent updateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// The explicit class sends the update only to this provider, whose base onReceive routes
		// it to onUpdate with these ids.
		updateIntent.setClass(context, TasksAppWidgetProvider.class);
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		context.sendBroadcast(updateIntent);
	}

	public static TasksAppWidgetHomeScreenViewModel getOrCreateTasksAppWidgetHomeScreenViewModel() {
		if (sHomeScreenViewModel == null) {
			sHomeScreenViewModel = new TasksAppWidgetHomeScreenViewModel();
		}
		return sHomeScreenViewModel;
	}

	public static TasksAppWidgetListViewModel getOrCreateTasksAppWidgetListViewModel(Context context, int appWidgetId) {
		return TasksAppWidgetProvider.getOrCreateTasksAppWidgetHomeScreenViewModel().getOrCreateTasksAppWidgetListViewModel(context, appWidgetId);
	}

	/**
	 * Check for network connection.
	 * 
	 * @return true if the active network is connected.
	 */
	public static boolean hasInternetConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no active network, which counts as no
		// connection.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();

	}

	/**
	 * Mark all tasks widget as initialized.
	 */
	public static void initWidgets() {
		Context context = PodioApplication.getContext();
		Intent intent = new Intent("com.jalsalio.intent.action.ACTION_TASKS_WIDGET_INIT_STATE");
		// Handled in onReceive by requesting an update of all widgets and then reinitializing
		// their view models.
		context.sendBroadcast(intent);
	}

	/**
	 * Mark all tasks widget as non-initialized as in first load.
	 */
	public static void resetkWidgets() {
		Context context = PodioApplication.getContext();
		Intent intent = new Intent("com.jalsalio.intent.action.ACTION_TASKS_WIDGET_RESET_STATE");
		// Handled in onReceive by resetting all view models and then updating all widgets.
		context.sendBroadcast(intent);
	}

	public TasksAppWidgetProvider() {
		super();
		// Makes sure the registry exists before any callback of this instance uses it.
		TasksAppWidgetProvider.getOrCreateTasksAppWidgetHomeScreenViewModel();
	}

	private void broadcastRefreshTaskWidgets(Context context) {
		// send refresh action to let widget know that it should refresh the
		// list
		String refreshType = "all";
		Intent intentAction = new Intent("com.jalsalio.intent.action.ACTION_TASKS_WIDGET_LIST_REFRESH");
		intentAction.putExtra("com.jalsalio.APP_WIDGET_TASKS_REFRESH_TYPE", refreshType);
		context.sendBroadcast(intentAction);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);

		// reset viewmodel and data for deleted widgets
		for (int appWidgetId : appWidgetIds) {
			getOrCreateTasksAppWidgetHomeScreenViewModel().removeTasksAppWidgetActionBarViewModel(appWidgetId);
			getOrCreateTasksAppWidgetHomeScreenViewModel().removeTasksAppWidgetListViewModel(appWidgetId);
			// Per-widget preference keys end with the widget id, so each deleted widget removes
			// its own type, today-only and configured entries; commit writes them synchronously.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			prefs.edit().remove("com.jalsalio.TASKS_APP_WIDGET_TYPE" + appWidgetId)
					.remove("com.jalsalio.TASKS_APP_WIDGET_SHOW_ONLY_TODAY" + appWidgetId)
					.remove("com.jalsalio.TASKS_APP_WIDGET_CONFIGURED" + appWidgetId).commit();
		}
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		// When the last widget is removed, the registry is dropped; the next use creates a new
		// one.
		sHomeScreenViewModel = null;
	}

	public void onListItemClick(Context context, Bundle extras) {
		int itemViewType = extras.getInt("com.jalsalio.ITEM_VIEW_TYPE");
		// Type 0 opens the task in a new, cleared task stack; type 2 requests the next page.
		// Section rows send no fill-in, and other types are ignored.
		if (itemViewType == 0) {
			TrackingWidgetHelper.trackTaskWidgetRowClick();
			long taskId = extras.getLong("com.jalsalio.TASK_ID");
			Intent intent = ActivityIntentBuilder.buildTaskItemGlobalIntentIntent(taskId);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
		} else if (itemViewType == 2) {
			TrackingWidgetHelper.trackTaskWidgetLoadMoreClick();
			int appWidgetId = extras.getInt("com.jalsalio.APP_WIDGET_ID");
			broadcastNextPageRequest(context, appWidgetId);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Calling super first lets standard widget actions reach onUpdate, onDeleted and
		// onDisabled; the custom actions are checked afterwards.
		super.onReceive(context, intent);
		String action = intent.getAction();
		if (action.equals("com.jalsalio.intent.action.ACTION_TASKS_WIDGET_ITEM_CLICK")) {
			onListItemClick(context, intent.getExtras());
		} else if (action.equals("com.jalsalio.intent.action.ACTION_TASKS_WIDGET_RESET_STATE")) {
			// Resetting before the update makes populateLayout find uninitialized lists and show
			// the loading view.
			getOrCreateTasksAppWidgetHomeScreenViewModel().resetAllViewModels();
			// update new widget state
			updateAllWidgets(context);
		} else if (action.equals("com.jalsalio.intent.action.ACTION_TASKS_WIDGET_INIT_STATE")) {
			// update new widget state
			updateAllWidgets(context);
			// sendBroadcast returns before the update is delivered, so reinitAllWidgets runs
			// before onUpdate draws the widgets.
			getOrCreateTasksAppWidgetHomeScreenViewModel().reinitAllWidgets();
		} else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) && hasInternetConnection(context)) {
			// if we connect to internet - refresh the already displayed list
			// (also in the service)
			broadcastRefreshTaskWidgets(PodioApplication.getContext());
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			RemoteViews layout = populateLayout(context, appWidgetId);
			appWidgetManager.updateAppWidget(appWidgetId, layout);
		}
		// Each widget is redrawn in full from populateLayout before the base call.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	private RemoteViews populateLayout(Context context, int appWidgetId) {
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.appwidget_tasks);

		// Unconfigured widgets get the bare layout, with no intents and no list adapter.
		if (TasksAppWidgetProvider.getOrCreateTasksAppWidgetHomeScreenViewModel().isTaskWidgetConfigured(context, appWidgetId)) {
			// ActionBar for a single Task app widget
			TasksAppWidgetActionBarViewModel viewModel = TasksAppWidgetProvider.getOrCreateTasksAppWidgetHomeScreenViewModel()
					.getOrCreateTasksAppWidgetActionBarViewModel(context, appWidgetId);

			// open the task list
			Intent taskList = viewModel.getTaskListIntent();
			taskList.putExtra("com.jalsalio.APP_WIDGET_TASKS_LAUNCHED_FROM", true);
			// Using the widget id as the request code keeps the pending intents of different
			// widgets apart.
			PendingIntent taskListPending = PendingIntent.getActivity(context, appWidgetId, taskList, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			rv.setOnClickPendingIntent(R.id.actionbar_logo_title_button, taskListPending);
			rv.setTextViewText(R.id.actionbar_title, viewModel.getAppWidgetActionbarTitle());
			// add task
			Intent addTask = viewModel.getAddTaskIntent();
			addTask.putExtra("com.jalsalio.APP_WIDGET_TASKS_LAUNCHED_FROM", true);
			PendingIntent addTaskPending = PendingIntent.getActivity(context, appWidgetId, addTask, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			rv.setOnClickPendingIntent(R.id.actionbar_add_task, addTaskPending);

			// bind the remote adapter
			Intent taskListService = new Intent(context, TasksAppWidgetListService.class);
			taskListService.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// Update our intents with unique URIs, otherwise a cached instance
			// will be re-used
			taskListService.setData(Uri.parse(taskListService.toUri(Intent.URI_INTENT_SCHEME)));
			rv.setRemoteAdapter(R.id.tasks_list, taskListService);

			// handle properly empty view/loading view
			TasksAppWidgetListViewModel listViewModel = TasksAppWidgetProvider.getOrCreateTasksAppWidgetListViewModel(context, appWidgetId);
			// Three states: a signed-out message, an empty-list message once initialized, or the
			// loading view until the first data arrives. The host shows the empty view whenever
			// the adapter count is 0.
			if (!UserAccount.getInstance().isUserLoggedIn()) {
				rv.setViewVisibility(R.id.list_empty_layout, View.VISIBLE);
				rv.setViewVisibility(R.id.empty_loading, View.GONE);
				rv.setTextViewText(R.id.empty_title, context.getText(R.string.list_empty_title_task_widget_signed_out));
				rv.setTextViewText(R.id.empty_description, context.getText(R.string.list_empty_description_task_widget_signed_out));
				rv.setEmptyView(R.id.tasks_list, R.id.list_empty_layout);
			} else if (listViewModel.isTaskListInitialized()) {
				rv.setViewVisibility(R.id.list_empty_layout, View.VISIBLE);
				rv.setViewVisibility(R.id.empty_loading, View.GONE);
				rv.setTextViewText(R.id.empty_title, context.getText(R.string.list_empty_title_tasks));
				rv.setTextViewText(R.id.empty_description, context.getText(R.string.list_empty_description_tasks));
				rv.setEmptyView(R.id.tasks_list, R.id.list_empty_layout);
			} else {
				rv.setViewVisibility(R.id.list_empty_layout, View.GONE);
				rv.setViewVisibility(R.id.empty_loading, View.VISIBLE);
				rv.setEmptyView(R.id.tasks_list, R.id.empty_loading);
			}

			// this section makes it possible for the items in the list to
			// invoke a click handler
			Intent itemClickIntent = new Intent("com.jalsalio.intent.action.ACTION_TASKS_WIDGET_ITEM_CLICK");
			// Each row's fill-in is merged into this template, and the broadcast returns to
			// onReceive as an item click; FLAG_CANCEL_CURRENT replaces any earlier template for
			// the same widget id.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, itemClickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			rv.setPendingIntentTemplate(R.id.tasks_list, pendingIntent);

		}

		return rv;

	}

	private void updateAllWidgets(Context context) {
		ComponentName componentName = new ComponentName(context, TasksAppWidgetProvider.class);
		// Every widget id currently bound to this provider, which may be an empty array.
		final int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(componentName);
		broadcastUpdateWidgets(context, appWidgetIds);
	}

}
