/*
 * Serves the rows of each tasks widget's list, with one factory per widget id taken from the
 * service intent. Between onCreate and onDestroy the factory observes that widget's shared list
 * view model and listens for refresh and next-page broadcasts, turning them into view-model
 * fetches. When the view model reports a change, the factory tells AppWidgetManager that the list
 * data changed. The host then calls onDataSetChanged to copy the rows, followed by getCount and
 * getViewAt, which pick a layout per row type: 0 task, 1 section header, anything else load-more.
 * On the first change after the list is marked uninitialized, it also broadcasts a widget update
 * so the provider can replace the loading view.
 */
package com.jalsalio.mvvm.taskappwidget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.jalsalio.PodioLog;
import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.mvvm.ViewModelObserver;

import java.util.ArrayList;
import java.util.List;

public class TasksAppWidgetListService extends RemoteViewsService {

	private static final String TAG = "TasksAppWidgetListService";

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		// The application context is kept so that registering the receiver in onCreate and
		// unregistering it in onDestroy go through the same context.
		return new TaskRemoteViewsFactory(getApplicationContext(), intent);
	}

	/**
	 * The factory is also a dynamically registered receiver, so refresh broadcasts reach this
	 * instance directly, and an observer whose change payload is the widget id.
	 */
	private static class TaskRemoteViewsFactory extends BroadcastReceiver implements RemoteViewsFactory, ViewModelObserver<Integer> {

		private TasksAppWidgetListViewModel mViewModel;
		private Context mContext;
		/**
		 * Rows the host reads are replaced only in onDataSetChanged, so getCount and getViewAt
		 * stay consistent between changes. The list starts empty, so getCount is 0 until the first
		 * data set change.
		 */
		private List<ITasksAppWidgetRowViewModel> mTaskRows;
		private int mAppWidgetId;

		private TaskRemoteViewsFactory(Context context, Intent intent) {
			mContext = context;
			// Falls back to INVALID_APPWIDGET_ID when the extra is absent; the provider puts the
			// widget id on the service intent it binds.
			mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			mTaskRows = new ArrayList<ITasksAppWidgetRowViewModel>();
		}
		
		@Override
		public void onCreate() {

			PodioLog.printInfo(TAG, "TaskRemoteViewsFactory:onCreate");

			// The view model is shared per widget id through the provider's registry, so the
			// provider sees the same rows and initialized flag as this factory.
			mViewModel = TasksAppWidgetProvider.getOrCreateTasksAppWidgetListViewModel(mContext, mAppWidgetId);
			mViewModel.registerObserver(this);

			// register filter to listen for broadcasts sent from the TaskAppWidgetProvider
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.jalsalio.intent.action.ACTION_TASKS_WIDGET_LIST_REFRESH");
			intentFilter.addAction("com.jalsalio.intent.action.ACTION_TASKS_WIDGET_LIST_NEXT_PAGE");
			// Stays registered until onDestroy, which unregisters it; unregistering a receiver
			// that was never registered throws, so these two calls must stay paired.
			mContext.registerReceiver(this, intentFilter);

			// only refresh during creation if we have internet connection
			if (TasksAppWidgetProvider.hasInternetConnection(mContext)) {
				// With no connection nothing is fetched here; later a refresh broadcast finds the
				// list empty and fetches the first page in onReceive.
				mViewModel.getNextPage();
			}
		}

		@Override
		public void onDestroy() {
			PodioLog.printInfo(TAG, "TaskRemoteViewsFactory:onDestroy");
			mContext.unregisterReceiver(this);
			// Stops change notifications to this factory once the host has destroyed it.
			mViewModel.unRegisterObserver(this);
		}

		@Override
		public int getCount() {
			return mTaskRows.size();
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; with hasStableIds false the host does not rely on
			// ids across data changes.
			return position;
		}

		@Override
		public RemoteViews getLoadingView() {
			// Returning null makes the host show its default loading view.
			return null;
		}

		@Override
		public RemoteViews getViewAt(int position) {
			RemoteViews rv;
			ITasksAppWidgetRowViewModel row = mTaskRows.get(position);

			if (row.getItemViewType() == 0) {
				rv = new RemoteViews(mContext.getPackageName(), R.layout.appwidget_list_item_task);
				rv.setTextViewText(R.id.text, row.getText());
				// The cast assumes every row of view type 0 is a TasksAppWidgetRowViewModel.
				TasksAppWidgetRowViewModel taskRow = (TasksAppWidgetRowViewModel) row;
				rv.setTextViewText(R.id.due_on, taskRow.getDueOn());

				// The responsible person is shown only on delegated-tasks widgets; on my-tasks
				// widgets the container is hidden.
				if (mViewModel.getTasksAppWidgetType() == TasksAppWidgetProvider.TASKS_APP_WIDGET_DELEGATED_TASKS) {
					rv.setTextViewText(R.id.responsible, taskRow.getResponsible());
					rv.setViewVisibility(R.id.responsible_container, View.VISIBLE);
				} else {
					rv.setViewVisibility(R.id.responsible_container, View.GONE);
				}
				if (taskRow.hasReference()) {
					rv.setTextViewText(R.id.reference, taskRow.getReference());
					rv.setViewVisibility(R.id.reference_container, View.VISIBLE);
				} else {
					rv.setViewVisibility(R.id.reference_container, View.GONE);
				}
				rv.setImageViewResource(R.id.task_color, taskRow.getTaskColorResourceId());

				// This fill-in is merged into the provider's item-click template, and
				// onListItemClick reads ITEM_VIEW_TYPE and TASK_ID from it to open the task.
				Intent fillInIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("com.jalsalio.ITEM_VIEW_TYPE", row.getItemViewType());
				bundle.putLong("com.jalsalio.TASK_ID", taskRow.getTaskId());
				fillInIntent.putExtras(bundle);

				rv.setOnClickFillInIntent(R.id.item_root_container, fillInIntent);

			} else if (row.getItemViewType() == 1) {
				// Section headers carry their own text color and get no fill-in intent, so tapping
				// them sends nothing.
				TasksAppWidgetSectionViewModel sectionRow = (TasksAppWidgetSectionViewModel) row;
				rv = new RemoteViews(mContext.getPackageName(), R.layout.appwidget_list_item_task_section);
				rv.setTextViewText(R.id.text, sectionRow.getText());
				rv.setTextColor(R.id.text, sectionRow.getTextColor());

			} else {

				// load more view model
				rv = new RemoteViews(mContext.getPackageName(), R.layout.appwidget_list_item_task_load_more);
				// Any view type other than 0 or 1 is drawn as the load-more row.
				rv.setTextViewText(R.id.load_more, ((TasksAppWidgetLoadMoreViewModel) row).getText());

				// Next page button click (load more)
				Intent fillInIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("com.jalsalio.ITEM_VIEW_TYPE", row.getItemViewType());
				// The widget id travels with the click so the provider's next-page broadcast is
				// acted on only by the factory of this widget.
				bundle.putInt("com.jalsalio.APP_WIDGET_ID", mAppWidgetId);
				fillInIntent.putExtras(bundle);
				rv.setOnClickFillInIntent(R.id.load_more, fillInIntent);
			}
			return rv;
		}

		@Override
		public int getViewTypeCount() {
			// Must match the number of distinct layouts getViewAt returns: task, section and
			// load-more.
			return 3;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public void onDataSetChanged() {
			// Takes a copy of the view model's list, so later changes to it do not affect the rows
			// the host reads until the next data set change.
			mTaskRows = new ArrayList<ITasksAppWidgetRowViewModel>(mViewModel.getTasks());
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("com.jalsalio.intent.action.ACTION_TASKS_WIDGET_LIST_REFRESH")) {

				PodioLog.printInfo(TAG, "TaskRemoteViewsFactory:onReceive:refresh");

				// An empty list means nothing was loaded yet, for example when onCreate had no
				// connection, so the first page is fetched instead of refetching pages.
				if (mTaskRows.isEmpty()) {
					mViewModel.getNextPage();
				} else {
					refreshList(intent);
				}

			} else if (action.equals("com.jalsalio.intent.action.ACTION_TASKS_WIDGET_LIST_NEXT_PAGE")) {
				PodioLog.printInfo(TAG, "TaskRemoteViewsFactory:onReceive:next_page");
				int appWidgetId = intent.getIntExtra("com.jalsalio.APP_WIDGET_ID", AppWidgetManager.INVALID_APPWIDGET_ID);
				// Every live factory receives the next-page broadcast; comparing ids limits the
				// fetch to the widget whose load-more row was tapped.
				if (appWidgetId == mAppWidgetId) {
					mViewModel.getNextPage();
				}
			}
		}

		@Override
		public void onViewModelChanged(Integer appWidgetId) {
			AppWidgetManager mgr = AppWidgetManager.getInstance(PodioApplication.getContext());
			// This makes the host call onDataSetChanged and then redraw the tasks_list rows.
			mgr.notifyAppWidgetViewDataChanged(appWidgetId, R.id.tasks_list);

			// we need to refresh once the widget has been initialized
			if (!mViewModel.isTaskListInitialized()) {
				// The flag is set before broadcasting so later changes do not send another update;
				// on that update populateLayout shows the empty-list message instead of the
				// loading view.
				mViewModel.setTaskWidgetInitialized();
				int[] appWidgetIds = { appWidgetId };
				TasksAppWidgetProvider.broadcastUpdateWidgets(mContext, appWidgetIds);
			}
		}

		private void refreshList(Intent intent) {
			// "mine" matches only my-tasks widgets, "delegated" only delegated ones, and "all" any
			// widget. For example, "mine" on a delegated widget refreshes nothing; the provider's
			// connectivity refresh sends "all".
			String refreshType = intent.getExtras().getString("com.jalsalio.APP_WIDGET_TASKS_REFRESH_TYPE");
			int taskAppWidgetType = mViewModel.getTasksAppWidgetType();
			if ((refreshType.equals("mine") && taskAppWidgetType == TasksAppWidgetProvider.TASKS_APP_WIDGET_MY_TASKS)
					|| (refreshType.equals("delegated") && taskAppWidgetType == TasksAppWidgetProvider.TASKS_APP_WIDGET_DELEGATED_TASKS)
					|| refreshType.equals("all")) {
				mViewModel.refreshCurrentFetchedPages();
			}
		}

	}

}
