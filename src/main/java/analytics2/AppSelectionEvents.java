/*
 * Reports the list-view, badge-view and view-selected events with no parameters, and item sorting
 * with the caller's sort key, all through AnalyticsLogger.
 */
package analytics2;

import android.os.Bundle;

public class AppSelectionEvents {

    /**
     * A private pass-through, so every method here sends through one call site.
     */
    private static void logEvent(String eventName, Bundle bundle) {
        AnalyticsLogger.logEvent(eventName, bundle);
    }

    public static void logSelectListView() {
        logEvent(AnalyticsKeys.AppKeys.SELECT_LIST_VIEW, null);
    }

    public static void logSelectBadgeView() {
        logEvent(AnalyticsKeys.AppKeys.SELECT_BADGE_VIEW, null);
    }

    public static void logViewSelected() {
        logEvent(AnalyticsKeys.AppKeys.VIEW_SELECTED, null);
    }

    /**
     * sortBy is stored as given; a null string goes into the bundle unchanged.
     */
    public static void logItemSorting(String sortBy) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKeys.AppKeys.AppParamKeys.SORT_BY, sortBy);
        logEvent(AnalyticsKeys.AppKeys.ITEM_SORTING, bundle);
    }
}
