/*
 * Forwards each task widget event to TaskWidgetTracker with one static call: the my-tasks and
 * delegated list settings with their only-today choice, a row tap, and a load-more tap.
 */
package com.jalsalio.tracking;

/**
 * Tracks interactions with the task widget.
 */
public class TrackingWidgetHelper {

    public static void trackTaskWidgetConfigMyTasks(boolean onlyToday) {
        TaskWidgetTracker.trackMyTasksConfig(onlyToday);
    }

    public static void trackTaskWidgetConfigMyDelegated(boolean onlyToday) {
        TaskWidgetTracker.trackDelegatedConfig(onlyToday);
    }

    public static void trackTaskWidgetRowClick() {
        TaskWidgetTracker.trackTaskRow();
    }

    public static void trackTaskWidgetLoadMoreClick() {
        TaskWidgetTracker.trackLoadMore();
    }
}
