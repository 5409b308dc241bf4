/*
 * Reports notification list actions as parameterless events: marking all read, and switching to
 * the unread, read or at-me views.
 */
package analytics2;

public class NotificationEvents {
    private static void logEvent(String eventName) {
        AnalyticsLogger.logEvent(eventName, null);
    }

    public static void logMarkAllRead() {
        logEvent(AnalyticsKeys.NotificationKeys.MARK_ALL_READ);
    }

    public static void logShowUnread() {
        logEvent(AnalyticsKeys.NotificationKeys.SHOW_UNREAD);
    }

    public static void logShowRead() {
        logEvent(AnalyticsKeys.NotificationKeys.SHOW_READ);
    }

    public static void logShowAtMe() {
        logEvent(AnalyticsKeys.NotificationKeys.SHOW_AT_ME);
    }
}
