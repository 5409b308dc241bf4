/*
 * Reports conversation list filters and per-conversation actions. Each is a parameterless event
 * name routed through a private helper that passes a null bundle to AnalyticsLogger.
 */
package analytics2;

public class ConversationEvents {
    /**
     * The helper fixes the bundle to null. Giving one of these events a parameter means calling
     * AnalyticsLogger directly for it.
     */
    private static void logEvent(String eventName) {
        AnalyticsLogger.logEvent(eventName, null);
    }

    public static void logViewAll() {
        logEvent(AnalyticsKeys.ConversationKeys.VIEW_ALL);
    }

    public static void logViewUnread() {
        logEvent(AnalyticsKeys.ConversationKeys.VIEW_UNREAD);
    }

    public static void logViewStarred() {
        logEvent(AnalyticsKeys.ConversationKeys.VIEW_STARRED);
    }

    public static void logMarkRead() {
        logEvent(AnalyticsKeys.ConversationKeys.MARK_READ);
    }

    public static void logMarkUnread() {
        logEvent(AnalyticsKeys.ConversationKeys.MARK_UNREAD);
    }

    public static void logCreate() {
        logEvent(AnalyticsKeys.ConversationKeys.CREATE);
    }

    public static void logLeave() {
        logEvent(AnalyticsKeys.ConversationKeys.LEAVE);
    }

    public static void logStar() {
        logEvent(AnalyticsKeys.ConversationKeys.STAR);
    }

    public static void logUnstar() {
        logEvent(AnalyticsKeys.ConversationKeys.UNSTAR);
    }
}
