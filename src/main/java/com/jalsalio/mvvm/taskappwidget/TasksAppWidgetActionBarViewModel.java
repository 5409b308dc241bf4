/*
 * Supplies a task widget's header: its title, the add-task intent and the intent that opens the
 * in-app task list. The constructor reads the widget type and today-only flag once from default
 * shared preferences. These keys are suffixed with the widget id, the same keys the configuration
 * activity writes, so later preference changes need a new instance.
 */
package com.jalsalio.mvvm.taskappwidget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.jalsalio.R;
import com.jalsalio.activity.builders.ActivityIntentBuilder;
import com.jalsalio.mvvm.ViewModelSubject;

public class TasksAppWidgetActionBarViewModel extends ViewModelSubject<Void> {
	private Resources mResources;

	// 0 = my tasks, 1 = delegated tasks
	private int mTaskAppWidgetType = 0;
	/**
	 * Defaults to false when no preference was saved for this widget.
	 */
	private boolean mShowOnlyToday;
	private int mAppWidgetId;

	public TasksAppWidgetActionBarViewModel(Context context, int appWidgetId) {
		mResources = context.getResources();
		mAppWidgetId = appWidgetId;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Missing keys fall back to type 0 and not today-only; for example, widget 7 reads
		// com.jalsalio.TASKS_APP_WIDGET_TYPE7.
		mTaskAppWidgetType = prefs.getInt(
				"com.jalsalio.TASKS_APP_WIDGET_TYPE" + mAppWidgetId,
				0);
		mShowOnlyToday = prefs.getBoolean(
				"com.jalsalio.TASKS_APP_WIDGET_SHOW_ONLY_TODAY"
						+ mAppWidgetId, false);
	}

	private int getActiveInAppTaskTabIndex() {
		// Type 0 maps to tab index 6 and type 1 to 5; any other stored type keeps the default 6.
		int activeTaskTab = 6;
		switch (mTaskAppWidgetType) {
		case 0:
			activeTaskTab = 6;
			break;
		case 1:
			activeTaskTab = 5;
			break;

		default:
			break;
		}

		return activeTaskTab;
	}

	public Intent getAddTaskIntent() {
		return ActivityIntentBuilder.buildTaskAddGlobalIntent();
	}

	public CharSequence getAppWidgetActionbarTitle() {
		// Starts from the my-tasks string so an unknown type still gets a title; each known type
		// picks its today-only variant when mShowOnlyToday is set.
		CharSequence returnValue = mResources
				.getString(R.string.task_page_my_tasks);
		switch (mTaskAppWidgetType) {
		case 0:
			if (mShowOnlyToday) {
				returnValue = mResources
						.getString(R.string.my_tasks_today_only);
			} else {
				returnValue = mResources
						.getString(R.string.task_page_my_tasks);
			}
			break;

		case 1:
			if (mShowOnlyToday) {
				returnValue = mResources
						.getString(R.string.delegated_tasks_today_only);
			} else {
				returnValue = mResources
						.getString(R.string.delegated_tasks);
			}
			break;

		default:
			break;
		}

		return returnValue;
	}

	public Intent getTaskListIntent() {
		// Opens the app's task list at the tab chosen from the widget type.
		return ActivityIntentBuilder
				.buildTasksGlobalIntent(getActiveInAppTaskTabIndex());
	}

}
