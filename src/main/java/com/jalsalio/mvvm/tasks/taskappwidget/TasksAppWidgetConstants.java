/*
 * Holds the preference key suffix that marks a task widget as configured.
 */
package com.jalsalio.mvvm.tasks.taskappwidget;

public final class TasksAppWidgetConstants {
	public static final String PREF_CONFIGURED = ".TASKS_APP_WIDGET_CONFIGURED";
}
