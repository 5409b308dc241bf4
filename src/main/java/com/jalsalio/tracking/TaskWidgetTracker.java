/*
 * Logs task widget interactions, each as a bare event name under the task_widget category, all
 * through the single helper trackWidgetAction.
 */
package com.jalsalio.tracking;

import com.jalsalio.application.PodioApplication;

/**
 * Tracks task widget related interactions with users in app.
 */
public class TaskWidgetTracker {
    private static final String TASK_WIDGET_CATEGORY = "task_widget";
    private static final String LOAD_MORE_ACTION = "task_widget.load_more";
    private static final String TASK_ADD_ACTION = "task_widget.task_add";
    private static final String TASK_ROW_ACTION = "task_widget.task_row";
    private static final String TASK_ACTIONBAR_ACTION = "task_widget.task_actionbar";

    private static final String CONFIG_MY_TASKS = "task_widget.config.my_tasks";
    private static final String CONFIG_MY_DELEGATED_TASKS = "task_widget.config.my_delegated_tasks";

    /**
     * No extra arguments are sent; the event name alone carries the detail.
     */
    private static void trackWidgetAction(String type) {
        PodioApplication.logMessage(type, TASK_WIDGET_CATEGORY);
    }

    public static void trackActionBarTap() {
        trackWidgetAction(TASK_ACTIONBAR_ACTION);
    }

    /**
     * onlyToday appends .only_today, giving task_widget.config.my_delegated_tasks.only_today;
     * otherwise the base name is sent.
     */
    public static void trackDelegatedConfig(boolean onlyToday) {
        if (onlyToday) {
            trackWidgetAction(CONFIG_MY_DELEGATED_TASKS + ".only_today");
        } else {
            trackWidgetAction(CONFIG_MY_DELEGATED_TASKS);
        }
    }

    /**
     * Same pattern: true gives task_widget.config.my_tasks.only_today, false gives
     * task_widget.config.my_tasks.
     */
    public static void trackMyTasksConfig(boolean onlyToday) {
        if (onlyToday) {
            trackWidgetAction(CONFIG_MY_TASKS + ".only_today");
        } else {
            trackWidgetAction(CONFIG_MY_TASKS);
        }
    }

    public static void trackLoadMore(){
        trackWidgetAction(LOAD_MORE_ACTION);
    }

    public static void trackTaskRow(){
        trackWidgetAction(TASK_ROW_ACTION);
    }

    public static void trackTaskAdd(){
        trackWidgetAction(TASK_ADD_ACTION);
    }
}
