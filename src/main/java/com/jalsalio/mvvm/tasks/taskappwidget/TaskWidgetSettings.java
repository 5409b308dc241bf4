/*
 * Reads one widget's saved type and today-only choice from the default shared preferences, under
 * keys suffixed with the widget id. It turns them into the widget's title and into the intents
 * opened from its header.
 */
package com.jalsalio.mvvm.tasks.taskappwidget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.jalsalio.R;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.mvvm.BasePresenter;

public class TaskWidgetSettings extends BasePresenter<Void> {

    private Resources resources;
    private int widgetType = 0;
    private int widgetId;
    private boolean showOnlyToday;

    public TaskWidgetSettings(Context context, int widgetId) {
        this.resources = context.getResources();
        this.widgetId = widgetId;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Missing keys give a my-tasks widget that shows all dates, for example when the
        // configuration screen has saved nothing for this id.
        widgetType = sharedPreferences.getInt("com.jalsalio.TASKS_APP_WIDGET_TYPE" + this.widgetId, TasksAppWidgetProvider.TYPE_TASK);
        showOnlyToday = sharedPreferences.getBoolean("com.jalsalio.TASKS_APP_WIDGET_SHOW_ONLY_TODAY" + this.widgetId, false);
    }

    // tab index for the tasks screen opened from the widget
    private int getListType() {
        switch (widgetType){
            case TasksAppWidgetProvider.TYPE_TASK:
                return 6;
            case TasksAppWidgetProvider.TYPE_SECTION:
                return 5;
            default:
                return 6;
        }
    }

    public Intent getListIntent(Context context){
        return ActivityIntents.tasksTabIntent(context, getListType());
    }

    /**
     * Unlike getListIntent, this takes no context and does not depend on the widget type.
     */
    public Intent getAddTaskIntent(){
        return ActivityIntents.taskAddIntent();
    }

    /**
     * Picks one of four titles from the type and the today-only flag. For example, a TYPE_SECTION
     * widget with showOnlyToday gets the delegated today-only string. Any other type keeps the
     * my-tasks title.
     */
    public CharSequence getWidgetTitle() {
        String title =  resources.getString(R.string.task_page_my_tasks);
        switch (widgetType) {
            case TasksAppWidgetProvider.TYPE_TASK:
                title = showOnlyToday ? resources.getString(R.string.my_tasks_today_only) : resources.getString(R.string.task_page_my_tasks);
                break;
            case TasksAppWidgetProvider.TYPE_SECTION:
                title = showOnlyToday ? resources.getString(R.string.delegated_tasks_today_only) : resources.getString(R.string.delegated_tasks);
                break;
        }
        return title;
    }

}
