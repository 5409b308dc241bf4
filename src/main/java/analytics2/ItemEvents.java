/*
 * Reports item create, edit, share, refresh and delete actions as parameterless events. A private
 * helper forwards each with a null bundle to AnalyticsLogger.
 */
package analytics2;

public class ItemEvents {

    /**
     * Keeps the null-bundle choice in one place for all five events.
     */
    private static void logEvent(String eventName) {
        AnalyticsLogger.logEvent(eventName, null);
    }

    public static void logCreateItem() {
        logEvent(AnalyticsKeys.ItemKeys.CREATE);
    }

    public static void logEditItem() {
        logEvent(AnalyticsKeys.ItemKeys.EDIT);
    }

    public static void logShareItem() {
        logEvent(AnalyticsKeys.ItemKeys.SHARE);
    }

    public static void logRefreshItem() {
        logEvent(AnalyticsKeys.ItemKeys.REFRESH);
    }

    public static void logDeleteItem() {
        logEvent(AnalyticsKeys.ItemKeys.DELETE);
    }
}
