/*
 * Reports widget interactions: action-bar clicks, showing own or delegated tasks, opening a task
 * and starting a new one. Each is a parameterless event sent through a helper that passes a null
 * bundle.
 */
package analytics2;

public class WidgetEvents {
    private static void logEvent(String eventName) {
        AnalyticsLogger.logEvent(eventName, null);
    }

    public static void logActionBarClicked() {
        logEvent(AnalyticsKeys.WidgetKeys.ACTION_BAR_CLICKED);
    }

    public static void logShowMyTasks() {
        logEvent(AnalyticsKeys.WidgetKeys.SHOW_MY_TASKS);
    }

    public static void logShowDelegatedTasks() {
        logEvent(AnalyticsKeys.WidgetKeys.SHOW_DELEGATED_TASKS);
    }

    public static void logTaskOpened() {
        logEvent(AnalyticsKeys.WidgetKeys.TASK_OPENED);
    }

    public static void logNewTask() {
        logEvent(AnalyticsKeys.WidgetKeys.NEW_TASK);
    }
}
