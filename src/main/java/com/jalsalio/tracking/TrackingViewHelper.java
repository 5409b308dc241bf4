package com.jalsalio.tracking;

/**
 * Tracks views the user navigated to.
 */
public class TrackingViewHelper {

    /**
     * origin is handed to the tracker unchanged, null included.
     */
    public static void trackViewItemShared(String origin) {
        ViewTracker.trackItemSharedView(origin);
    }
}
