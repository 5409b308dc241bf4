/*
 * Drives the task widgets: it builds each widget's outer views, routes list clicks, and relays
 * broadcasts that reset, initialise, refresh or page the per-widget list models. A single static
 * TasksAppWidgetManager holds the models and settings for every widget id; the constructor creates
 * it and onDisabled drops it. Redraws go through sendWidgetUpdate, which reaches onUpdate and
 * buildRemoteViews. List data flows through the factories and receivers that subscribe to the
 * refresh and next-page actions. onDeleted removes a widget's model, settings page and saved
 * preferences together.
 */
package com.jalsalio.mvvm.tasks.taskappwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.auth.AccountSession;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.tracking.TaskWidgetTracker;
import com.jalsalio.utils.FeatureFlag;

import analytics2.WidgetEvents;
import app.config.PendingIntentFactory;

public class TasksAppWidgetProvider extends AppWidgetProvider {

    /**
     * Widget type codes stored in preferences: 0 is a my-tasks widget and 1 a delegated-tasks
     * widget, matching the "mine" and "delegated" refresh types.
     */
    static final int TYPE_TASK = 0;
    static final int TYPE_SECTION = 1;

    /**
     * Shared by all provider instances and, through getWidgetData, by the list factories. It is
     * set to null in onDisabled and rebuilt on the next getInstance call.
     */
    private static TasksAppWidgetManager instance;

    /**
     * Creating the manager here means it exists before any callback of this provider uses it.
     */
    public TasksAppWidgetProvider() {
        getInstance();
    }

    /**
     * The broadcast is limited to this package. Receivers registered at runtime for this action
     * see it, and they compare the widget id.
     */
    public static void sendNextPageBroadcast(Context context, int appWidgetId) {
        Intent getNextPage = new Intent("com.jalsalio.intent.action.ACTION_TASKS_WIDGET_LIST_NEXT_PAGE");
        getNextPage.setPackage(context.getPackageName());
        getNextPage.putExtra("com.jalsalio.APP_WIDGET_ID", appWidgetId);
        context.sendBroadcast(getNextPage);
    }

    /**
     * The "all" refresh type makes every listening factory or receiver refresh, whatever its
     * widget type.
     */
    private void sendRefreshBroadcast(Context context) {
        Intent refreshIntent = new Intent("com.jalsalio.intent.action.ACTION_TASKS_WIDGET_LIST_REFRESH");
        refreshIntent.putExtra("com.jalsalio.APP_WIDGET_TASKS_REFRESH_TYPE", "all");
        refreshIntent.setPackage(context.getPackageName());
        context.sendBroadcast(refreshIntent);
    }

    /**
     * An explicit ACTION_APPWIDGET_UPDATE to this provider. AppWidgetProvider.onReceive passes the
     * ids in EXTRA_APPWIDGET_IDS to onUpdate, so only the listed widgets are rebuilt.
     */
    public static void sendWidgetUpdate(Context context, int[] appWidgetIds) {
        Intent updateAppwidget = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateAppwidget.setClass(context, TasksAppWidgetProvider.class);
        updateAppwidget.setComponent(new ComponentName(context, TasksAppWidgetProvider.class));
        updateAppwidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        context.sendBroadcast(updateAppwidget);
    }

    /**
     * Lazily creates the manager on first use and returns the same instance until onDisabled
     * clears it.
     */
    public static TasksAppWidgetManager getInstance() {
        if (instance == null){
            instance = new TasksAppWidgetManager();
        }
        return instance;
    }

    public static TasksAppWidgetListModel getWidgetData(Context context, int appWidgetId) {
        return getInstance().getWidgetModel(context, appWidgetId);
    }

    /**
     * True only when there is an active network and it reports connected; no active network gives
     * false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Sent as an explicit broadcast to this provider, where onReceive redraws every widget and
     * then initialises their models.
     */
    public static void sendInitState() {
        Intent intent = new Intent("com.jalsalio.intent.action.ACTION_TASKS_WIDGET_INIT_STATE");
        intent.setComponent(new ComponentName(PodioApplication.getAppContext(), TasksAppWidgetProvider.class));
        PodioApplication.getAppContext().sendBroadcast(intent);
    }

    /**
     * An unconfigured widget gets the bare layout, with no click targets or list adapter. A
     * configured one gets header intents, the list adapter, the empty-state view and the click
     * template. Pending intents use the widget id as request code, so each widget keeps its own.
     */
    private RemoteViews buildRemoteViews(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_tasks);
        if (getInstance().isWidgetConfigured(context, appWidgetId)) {
            TaskWidgetSettings settings = getInstance().getWidgetPage(context, appWidgetId);
            Intent intent;
            // tasks tab
            intent = settings.getListIntent(context);
            intent.putExtra("com.jalsalio.APP_WIDGET_TASKS_LAUNCHED_FROM", true);
            PendingIntent pendingIntent = PendingIntentFactory.activityPendingIntent(context, appWidgetId, intent, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            remoteViews.setOnClickPendingIntent(R.id.actionbar_logo_title_button, pendingIntent);
            // title
            remoteViews.setTextViewText(R.id.actionbar_title, settings.getWidgetTitle());
            // add tasks action
            intent = settings.getAddTaskIntent();
            intent.putExtra("com.jalsalio.APP_WIDGET_TASKS_LAUNCHED_FROM", true);
            pendingIntent = PendingIntentFactory.activityPendingIntent(context, appWidgetId, intent, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            remoteViews.setOnClickPendingIntent(R.id.actionbar_add_task, pendingIntent);
            // update list
            intent = new Intent(context, TasksAppWidgetListService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Putting the intent's own URI in its data makes intents for different widgets
            // unequal, since intent equality ignores extras. Otherwise the service could reuse one
            // factory for all widgets.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            remoteViews.setRemoteAdapter(R.id.tasks_list, intent);

            // Signed out takes priority over the model state. An idle model shows the empty
            // message, and otherwise the loading view acts as the empty view.
            TasksAppWidgetListModel model = getWidgetData(context, appWidgetId);
            if (!AccountSession.getInstance().hasValidAccount()) {
                remoteViews.setViewVisibility(R.id.list_empty_layout, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.empty_loading, View.GONE);
                remoteViews.setTextViewText(R.id.empty_title, context.getText(R.string.list_empty_title_task_widget_signed_out));
                remoteViews.setTextViewText(R.id.empty_description, context.getText(R.string.list_empty_description_task_widget_signed_out));
                remoteViews.setEmptyView(R.id.tasks_list, R.id.list_empty_layout);

            } else if (!model.isBusy()) {
                remoteViews.setViewVisibility(R.id.list_empty_layout, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.empty_loading, View.GONE);
                remoteViews.setTextViewText(R.id.empty_title, context.getText(R.string.list_empty_title_tasks));
                remoteViews.setTextViewText(R.id.empty_description, context.getText(R.string.list_empty_description_tasks));
                remoteViews.setEmptyView(R.id.tasks_list, R.id.list_empty_layout);
            } else {
                remoteViews.setViewVisibility(R.id.list_empty_layout, View.GONE);
                remoteViews.setViewVisibility(R.id.empty_loading, View.VISIBLE);
                remoteViews.setEmptyView(R.id.tasks_list, R.id.empty_loading);
            }
            // launch from templates
            intent = new Intent("com.jalsalio.intent.action.ACTION_TASKS_WIDGET_ITEM_CLICK");
            intent.setComponent(new ComponentName(context, TasksAppWidgetProvider.class));
            // The template must be mutable so the fill-in extras from each row in getViewAt can be
            // merged in. FLAG_CANCEL_CURRENT replaces any earlier template for this widget id.
            pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
            remoteViews.setPendingIntentTemplate(R.id.tasks_list, pendingIntent);

        }
        return remoteViews;
    }

    /**
     * Registers one TasksWidgetReceiver for each widget currently placed for this provider.
     */
    public static void registerAllReceivers(Context context) {
        ComponentName componentName = new ComponentName(context, TasksAppWidgetProvider.class);
        int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(componentName);
        registerReceivers(context, appWidgetIds);
    }

    /**
     * Each receiver is registered on the given context and listens to the refresh and next-page
     * actions for its own widget id. On API 33 and above a flags value is passed as well.
     */
    private static void registerReceivers(Context context, int[] appWidgetIds) {
        for (int i = 0; i < appWidgetIds.length; i++) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.jalsalio.intent.action.ACTION_TASKS_WIDGET_LIST_REFRESH");
            intentFilter.addAction("com.jalsalio.intent.action.ACTION_TASKS_WIDGET_LIST_NEXT_PAGE");
            if (Build.VERSION.SDK_INT >= 33){
                context.registerReceiver(new TasksWidgetReceiver(context, appWidgetIds[i]), intentFilter, 4);
            }else {
                context.registerReceiver(new TasksWidgetReceiver(context, appWidgetIds[i]), intentFilter);
            }
        }
    }

    /**
     * Handled in onReceive by resetting every model and then redrawing all widgets.
     */
    public static void sendResetState() {
        Intent intent = new Intent("com.jalsalio.intent.action.ACTION_TASKS_WIDGET_RESET_STATE");
        intent.setComponent(new ComponentName(PodioApplication.getAppContext(), TasksAppWidgetProvider.class));
        PodioApplication.getAppContext().sendBroadcast(intent);
    }

    /**
     * Asks for a redraw of every widget id placed for this provider, via sendWidgetUpdate.
     */
    public static void updateAllWidgets(Context context) {
        ComponentName componentName = new ComponentName(context, TasksAppWidgetProvider.class);
        int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(componentName);
        sendWidgetUpdate(context, appWidgetIds);
    }

    /**
     * Extras come from the fill-in intents set in getViewAt. A task row opens the task: through
     * taskIntent when TASK_REFACTOR is enabled, otherwise through taskItemIntent with new-task and
     * clear-task flags. A load-more row sends a next-page broadcast carrying its widget id.
     * Section headers and any other type do nothing.
     */
    public void onItemClick(Context context, Bundle extras) {
        int itemViewType = extras.getInt("com.jalsalio.ITEM_VIEW_TYPE");
        if (itemViewType == TaskListItem.TYPE_TASK) {
            // analytics
            TaskWidgetTracker.trackTaskRow();
            WidgetEvents.logTaskOpened();
            // open task
            Intent itemIntent;
            long taskId = extras.getLong("com.jalsalio.TASK_ID");
            if (FeatureFlag.TASK_REFACTOR.isEnabled()) {
                itemIntent = ActivityIntents.taskIntent(taskId, true);
            } else {
                itemIntent = ActivityIntents.taskItemIntent(context, taskId);
                itemIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            context.startActivity(itemIntent);
        } else if (itemViewType == TaskListItem.TYPE_LOAD_MORE) {
            TaskWidgetTracker.trackLoadMore();
            int appWidgetId = extras.getInt("com.jalsalio.APP_WIDGET_ID");
            sendNextPageBroadcast(context, appWidgetId);
        }
    }

    /**
     * The preference keys removed here are the three that the configuration activity saves, so no
     * saved settings remain for a deleted id.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int i = 0; i < appWidgetIds.length; i++) {
            getInstance().removeWidgetPage(appWidgetIds[i]);
            getInstance().removeWidget(appWidgetIds[i]);
            // remove settings
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .remove("com.jalsalio.TASKS_APP_WIDGET_TYPE" + appWidgetIds[i])
                    .remove("com.jalsalio.TASKS_APP_WIDGET_SHOW_ONLY_TODAY" + appWidgetIds[i])
                    .remove("com.jalsalio.TASKS_APP_WIDGET_CONFIGURED" + appWidgetIds[i])
                    .commit();
        }
    }

    /**
     * Called when the last widget of this provider is removed; clearing the field makes the next
     * getInstance build a fresh manager.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        instance = null;
    }

    /**
     * super.onReceive runs first so standard widget broadcasts still reach onUpdate, onDeleted and
     * onDisabled; the custom actions are then matched by name. A reset clears the models before
     * redrawing, while init redraws before initialising. On a connectivity change, a refresh is
     * sent only when a network is connected.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action.equals("com.jalsalio.intent.action.ACTION_TASKS_WIDGET_ITEM_CLICK")) {
            // handle click in the widget list
            Bundle bundle = intent.getExtras();
            onItemClick(context, bundle);
        } else if (action.equals("com.jalsalio.intent.action.ACTION_TASKS_WIDGET_RESET_STATE")) {
            // reset widgets to predetermined state
            getInstance().resetAllWidgets();
            updateAllWidgets(context);
        } else if (action.equals("com.jalsalio.intent.action.ACTION_TASKS_WIDGET_INIT_STATE")) {
            // init state when application is started
            updateAllWidgets(context);
            getInstance().initAllWidgets();
        } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // when connection is back init a refresh to actually load the data from Podio
            if (isNetworkAvailable(context)) {
                sendRefreshBroadcast(PodioApplication.getAppContext());
            }
        }
    }

    /**
     * Each widget id gets freshly built views, pushed before the base class call.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, buildRemoteViews(context, appWidgetId));
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Receiver created by registerReceivers without going through onCreate, so taskLoader and
     * items would otherwise be unset. Each broadcast first fetches the current model and rows for
     * its widget id and subscribes to the model, then lets the base class handle the refresh or
     * next-page request.
     */
    private static class TasksWidgetReceiver extends BaseTaskRemoteViewsFactory {

        public TasksWidgetReceiver(Context context, int appWidgetId) {
            super(context, appWidgetId);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            taskLoader = getWidgetData(this.context, appWidgetId);
            items = taskLoader.getRows();
            taskLoader.addListener(this);
            super.onReceive(context, intent);
        }
    }


}
