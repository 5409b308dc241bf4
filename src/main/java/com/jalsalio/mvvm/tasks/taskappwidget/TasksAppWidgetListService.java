/*
 * Hands the framework a list factory for the widget named in the bound intent's
 * EXTRA_APPWIDGET_ID, falling back to widget id 0 when the extra is absent.
 */
package com.jalsalio.mvvm.tasks.taskappwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

public class TasksAppWidgetListService extends RemoteViewsService {

    private static final String TAG = TasksAppWidgetListService.class.getSimpleName();

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new TasksWidgetViewsFactory(getApplicationContext(), intent);
    }

    /**
     * Adds nothing to the base factory beyond reading the widget id from the intent.
     */
    private static class TasksWidgetViewsFactory extends BaseTaskRemoteViewsFactory {

        private TasksWidgetViewsFactory(Context context, Intent intent) {
            super(context, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        }
    }

}
