/*
 * Caches the widget settings and the task list model for each app widget id, creating each one on
 * first request and keeping it until it is removed. Bulk operations walk the cached models:
 * initAllWidgets sends a next-page broadcast for each, and resetAllWidgets makes each one reload
 * from scratch. Whether a widget is configured is read from default shared preferences, not from
 * the cache.
 */
package com.jalsalio.mvvm.tasks.taskappwidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;

import com.jalsalio.application.PodioApplication;
import com.jalsalio.mvvm.BasePresenter;

public class TasksAppWidgetManager extends BasePresenter<Void> {

    /**
     * Settings and models are cached in separate maps, so removing one does not remove the other.
     */
    private SparseArray<TaskWidgetSettings> widgetPages = new SparseArray<TaskWidgetSettings>();
    private SparseArray<TasksAppWidgetListModel> widgetModels = new SparseArray<TasksAppWidgetListModel>();

    public void prepare() {
    }
    
    public void initAllWidgets(){
        Log.v("TASK_WIDGET", "INIT all widgets. Size of widget ids: "+widgetModels.size());
        // Only widgets whose model was already created through getWidgetModel receive the
        // broadcast.
        for (int i=0; i < widgetModels.size(); i++){
            int appWidgetId = widgetModels.keyAt(i);
            TasksAppWidgetProvider.sendNextPageBroadcast(PodioApplication.getAppContext(), appWidgetId);
        }
    }

    public void getNextPage() {
        
    }

    public void removeWidgetPage(int appWidgetId) {
        widgetPages.remove(appWidgetId);
    }
    
    public void removeWidget(int appWidgetId) {
        widgetModels.remove(appWidgetId);
    }

    public void resetAllWidgets() {
        Log.v("TASK_WIDGET", "RESET all widgets. Size of widget ids: "+widgetModels.size());
        
        for (int i=0; i < widgetModels.size(); i++){
            TasksAppWidgetListModel listModel = widgetModels.valueAt(i);
            // reloadWidget clears that model's rows and queued loads, then publishes its id with
            // an empty row list.
            listModel.reloadWidget();
        }
    }

    public TaskWidgetSettings getWidgetPage(Context context, int appWidgetId) {
        TaskWidgetSettings settings = widgetPages.get(appWidgetId);
        if (settings == null){
            settings = new TaskWidgetSettings(context, appWidgetId);
            widgetPages.put(appWidgetId, settings);
        }
        return settings;
    }
    
    public TasksAppWidgetListModel getWidgetModel(Context context, int appWidgetId){
        TasksAppWidgetListModel model = widgetModels.get(appWidgetId);
        // A model is built once per id; later calls return the same instance, with its rows and
        // pending loads intact.
        if (model==null){
            model = new TasksAppWidgetListModel(context, appWidgetId);
            widgetModels.put(appWidgetId, model);
        }
        return model;
    }
    



    /**
     * Key is "com.jalsalio" + ".TASKS_APP_WIDGET_CONFIGURED" + id, e.g. id 7 gives
     * "com.jalsalio.TASKS_APP_WIDGET_CONFIGURED7"; missing means not configured.
     */
    public boolean isWidgetConfigured(Context context, int appWidgetId) {
        
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("com.jalsalio"+TasksAppWidgetConstants.PREF_CONFIGURED+appWidgetId, false);
    }

}
