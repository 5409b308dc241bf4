/*
 * Reports adding, updating and deleting a connection as three parameterless events sent straight
 * to AnalyticsLogger.
 */
package analytics2;

public class ConnectionEvents {
    public static void logConnectionAdd() {
        AnalyticsLogger.logEvent(AnalyticsKeys.ConnectionKeys.ADD, null);
    }

    public static void logConnectionUpdate() {
        AnalyticsLogger.logEvent(AnalyticsKeys.ConnectionKeys.UPDATE, null);
    }

    public static void logConnectionDelete() {
        AnalyticsLogger.logEvent(AnalyticsKeys.ConnectionKeys.DELETE, null);
    }
}
