/*
 * Reports navigation taps. Five destinations take a NavigationScope and send its constant name
 * under the shared context key; the other five send the event name alone. Each scoped method
 * builds its own bundle, and the five differ only in the event name.
 */
package analytics2;

import android.os.Bundle;

public class NavigationEvents {
    /**
     * The names are recorded verbatim as the context value; for example, global is sent as
     * "global".
     */
    public enum NavigationScope {
        global, workspace
    }

    /**
     * A null scope throws NullPointerException at name() before any event is sent, and the same
     * holds for the four scoped methods below.
     */
    public static void logSearch(NavigationScope scope) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKeys.NavigationKeys.NavigationParamKeys.CONTEXT, scope.name());
        AnalyticsLogger.logEvent(AnalyticsKeys.NavigationKeys.SEARCH, bundle);
    }

    public static void logStream(NavigationScope scope) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKeys.NavigationKeys.NavigationParamKeys.CONTEXT, scope.name());
        AnalyticsLogger.logEvent(AnalyticsKeys.NavigationKeys.STREAM, bundle);
    }

    public static void logTasks(NavigationScope scope) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKeys.NavigationKeys.NavigationParamKeys.CONTEXT, scope.name());
        AnalyticsLogger.logEvent(AnalyticsKeys.NavigationKeys.TASKS, bundle);
    }

    public static void logCalendar(NavigationScope scope) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKeys.NavigationKeys.NavigationParamKeys.CONTEXT, scope.name());
        AnalyticsLogger.logEvent(AnalyticsKeys.NavigationKeys.CALENDAR, bundle);
    }

    public static void logConnections(NavigationScope scope) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKeys.NavigationKeys.NavigationParamKeys.CONTEXT, scope.name());
        AnalyticsLogger.logEvent(AnalyticsKeys.NavigationKeys.CONNECTIONS, bundle);
    }

    /**
     * From here on the destinations carry no scope and pass a null bundle.
     */
    public static void logWorkspaceApps() {
        AnalyticsLogger.logEvent(AnalyticsKeys.NavigationKeys.WORKSPACE_APPS, null);
    }

    public static void logAllWorkspaces() {
        AnalyticsLogger.logEvent(AnalyticsKeys.NavigationKeys.ALL_WORKSPACES, null);
    }

    public static void logSettings() {
        AnalyticsLogger.logEvent(AnalyticsKeys.NavigationKeys.SETTINGS, null);
    }

    public static void logChat() {
        AnalyticsLogger.logEvent(AnalyticsKeys.NavigationKeys.CHAT, null);
    }

    public static void logNotifications() {
        AnalyticsLogger.logEvent(AnalyticsKeys.NavigationKeys.NOTIFICATIONS, null);
    }
}
