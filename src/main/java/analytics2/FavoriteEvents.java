/*
 * Reports favorite toggles for workspaces and apps, choosing the event name from the new state.
 */
package analytics2;

public class FavoriteEvents {
    private static void logEvent(String eventName) {
        AnalyticsLogger.logEvent(eventName, null);
    }

    /**
     * true sends the favorite name and false the unfavorite name; no bundle is attached either
     * way.
     */
    public static void logWorkspaceFavorite(boolean isFavorite) {
        String key = isFavorite ?
                AnalyticsKeys.FavoriteKeys.WORKSPACE : AnalyticsKeys.FavoriteKeys.UNFAVORITE_WORKSPACE;
        logEvent(key);
    }

    public static void logAppFavorite(boolean isFavorite) {
        String key = isFavorite ?
                AnalyticsKeys.FavoriteKeys.APP : AnalyticsKeys.FavoriteKeys.UNFAVORITE_APP;
        logEvent(key);
    }
}
