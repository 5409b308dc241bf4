/*
 * Supplies the rows of one task widget's list, and also listens for broadcasts that ask that
 * widget's list to refresh or load another page. onCreate gets the list model for the widget id
 * from TasksAppWidgetProvider, subscribes to it, registers itself as a receiver and asks for the
 * first page when a network is up. When the model reports new data, onDataChanged notifies the
 * AppWidgetManager. The framework then calls onDataSetChanged, which copies the model's rows into
 * items, and getViewAt turns each row into RemoteViews according to its view type. onDestroy
 * undoes the receiver and listener registration made in onCreate.
 */
package com.jalsalio.mvvm.tasks.taskappwidget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.mvvm.DataListener;

import java.util.ArrayList;
import java.util.List;

public class BaseTaskRemoteViewsFactory extends BroadcastReceiver implements
        RemoteViewsService.RemoteViewsFactory, DataListener<Integer> {

    private static final String TAG = BaseTaskRemoteViewsFactory.class.getSimpleName();

    protected final Context context;
    protected final int appWidgetId;
    /**
     * List model for this widget id, obtained from TasksAppWidgetProvider.getWidgetData. It is
     * null until onCreate assigns it (TasksWidgetReceiver assigns it in onReceive instead), so
     * every method that uses it depends on that having run first.
     */
    protected TasksAppWidgetListModel taskLoader;
    /**
     * Snapshot of the model's rows, replaced as a whole in onDataSetChanged. getCount and
     * getViewAt read only this list, so they see new data only after that call.
     */
    protected List<TaskListItem> items = new ArrayList<TaskListItem>();

    public BaseTaskRemoteViewsFactory(Context context, int appWidgetId) {
        this.context = context;
        this.appWidgetId = appWidgetId;
    }

    /**
     * Refreshes only when the broadcast's refresh type suits this widget: "mine" for a TYPE_TASK
     * widget, "delegated" for a TYPE_SECTION widget, and "all" for either. For example, a "mine"
     * broadcast reaching a delegated widget does nothing.
     */
    private void handleRefreshIntent(Intent intent) {

        String refreshType = intent.getExtras().getString("com.jalsalio.APP_WIDGET_TASKS_REFRESH_TYPE");
        int taskWidgetType = taskLoader.getWidgetType();

        boolean shouldRefresh = (refreshType.equals("mine") && taskWidgetType == TasksAppWidgetProvider.TYPE_TASK)
                || (refreshType.equals("delegated") && taskWidgetType == TasksAppWidgetProvider.TYPE_SECTION)
                || refreshType.equals("all");

        if (shouldRefresh){
            taskLoader.refresh();
        }

    }

    /**
     * Called by the model with the widget id. The notify call makes the framework call
     * onDataSetChanged and redraw the list, and the widget update then rebuilds the outer views
     * through onUpdate. The update is sent only while isBusy() is false, and markBusy() is called
     * just before it.
     */
    @Override
    public void onDataChanged(Integer appWidgetId) {
        AppWidgetManager.getInstance(PodioApplication.getAppContext()).notifyAppWidgetViewDataChanged(appWidgetId, R.id.tasks_list);
        // update the remote views in order to hide/show the empty loading view
        if (!taskLoader.isBusy()) {
            taskLoader.markBusy();
            TasksAppWidgetProvider.sendWidgetUpdate(context, new int[]{appWidgetId});
        }

    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Ids are plain positions, and hasStableIds returns false to match.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RemoteViews getLoadingView() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_tasks_loading);

        return views;
    }

    /**
     * A position at or past the current row count gets the loading view instead of failing on
     * items.get. Task and load-more rows attach fill-in extras, which the framework merges into
     * the item-click template set in TasksAppWidgetProvider.buildRemoteViews; onItemClick there
     * reads the same keys.
     */
    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews views;
        if (position >= getCount()) {
            views = getLoadingView();
        } else {
            TaskListItem item = items.get(position);
            if (item.getViewType() == TaskListItem.TYPE_TASK) {
                views = new RemoteViews(context.getPackageName(), R.layout.appwidget_list_item_task);
                views.setTextViewText(R.id.text, item.getTitle());
                TaskItem2 task = (TaskItem2) item;
                views.setTextViewText(R.id.due_on, task.getDueText());
                // The responsible person is shown only for a delegated (TYPE_SECTION) widget.
                if (taskLoader.getWidgetType() == TasksAppWidgetProvider.TYPE_SECTION) {
                    views.setTextViewText(R.id.responsible, task.getResponsibleName());
                    views.setViewVisibility(R.id.responsible_container, View.VISIBLE);
                } else {
                    views.setViewVisibility(R.id.responsible_container, View.GONE);
                }
                if (task.hasReference()) {
                    views.setTextViewText(R.id.reference, task.getReferenceTitle());
                    views.setViewVisibility(R.id.reference_container, View.VISIBLE);
                } else {
                    views.setViewVisibility(R.id.reference_container, View.GONE);
                }
                views.setImageViewResource(R.id.task_color, task.getSectionColor());
                Intent intent = new Intent();
                Bundle extras = new Bundle();
                extras.putInt("com.jalsalio.ITEM_VIEW_TYPE", item.getViewType());
                extras.putLong("com.jalsalio.TASK_ID", task.getTaskId());
                intent.putExtras(extras);
                views.setOnClickFillInIntent(R.id.item_root_container, intent);

            } else if (item.getViewType() == TaskListItem.TYPE_SECTION) {
                // Section headers get a title and colour but no fill-in intent.
                SectionHeaderItem item2 = (SectionHeaderItem) item;
                views = new RemoteViews(context.getPackageName(), R.layout.appwidget_list_item_task_section);
                views.setTextViewText(R.id.text, item2.getTitle());
                views.setTextColor(R.id.text, item2.getTextColor());

            } else {
                // Any view type other than task or section is handled as a load-more row and cast
                // to LoadMoreItem. Its extras carry this widget id, so only receivers with the
                // same id act on the resulting next-page broadcast.
                views = new RemoteViews(context.getPackageName(), R.layout.appwidget_list_item_task_load_more);
                views.setTextViewText(R.id.load_more, ((LoadMoreItem) item).getTitle());
                Intent intent = new Intent();
                Bundle extras = new Bundle();
                extras.putInt("com.jalsalio.ITEM_VIEW_TYPE", item.getViewType());
                extras.putInt("com.jalsalio.APP_WIDGET_ID", appWidgetId);
                intent.putExtras(extras);
                views.setOnClickFillInIntent(R.id.load_more, intent);
            }

        }
        return views;
    }

    /**
     * One for each row layout getViewAt inflates: task, section header and load more.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * The listener is added before the first getNextPage so that fetch's result reaches
     * onDataChanged. Without a network no fetch is made here. On API 33 and above, the
     * registerReceiver overload that takes a flags value is used.
     */
    @Override
    public void onCreate() {
        Log.v(TAG, "onCreate");
        this.taskLoader = TasksAppWidgetProvider.getWidgetData(context, appWidgetId);
        this.taskLoader.addListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalsalio.intent.action.ACTION_TASKS_WIDGET_LIST_REFRESH");
        intentFilter.addAction("com.jalsalio.intent.action.ACTION_TASKS_WIDGET_LIST_NEXT_PAGE");

        if (Build.VERSION.SDK_INT >= 33){
            context.registerReceiver(this, intentFilter, 4);
        }else {
            context.registerReceiver(this, intentFilter);
        }

        if (TasksAppWidgetProvider.isNetworkAvailable(context)) {
            taskLoader.getNextPage();
        }

    }

    /**
     * The framework calls this after notifyAppWidgetViewDataChanged; it swaps in the model's
     * current rows.
     */
    @Override
    public void onDataSetChanged() {
        this.items = taskLoader.getRows();
    }

    /**
     * Must pair with onCreate, because unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy");
        context.unregisterReceiver(this);
        this.taskLoader.removeListener();
    }

    /**
     * With no rows yet, a refresh becomes a first-page load, since nothing is loaded that could be
     * reloaded. Next-page requests are acted on only when the broadcast's widget id equals this
     * one; a missing id reads as 0.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Check if intent is for refreshing the list
        if (action.equals("com.jalsalio.intent.action.ACTION_TASKS_WIDGET_LIST_REFRESH")) {
            Log.v(TAG, "onReceive:refresh");
            if (items.isEmpty()) {
                taskLoader.getNextPage();
            } else {
                handleRefreshIntent(intent);
            }
            // Check if intent is for getting the next page of data
        } else if (action.equals("com.jalsalio.intent.action.ACTION_TASKS_WIDGET_LIST_NEXT_PAGE")) {
            Log.v(TAG, "onReceive:next_page");
            if (intent.getIntExtra("com.jalsalio.APP_WIDGET_ID", 0) == appWidgetId) {
                taskLoader.getNextPage();
            }

        }
    }
}
