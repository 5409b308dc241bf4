package com.jalsalio.tracking;

import com.jalsalio.application.PodioApplication;

/**
 * Tracks the actions a user takes in the app.
 */
public class ActionTracker {
    /**
     * The argument order here is type, category, then key and value pairs. That order differs from
     * NavigationTracker, which passes the event first and the category second.
     */
    public static final String ACTION_CATEGORY = "action";

    public static void trackItemShare(String action, String origin) {
        // The scope is passed as the second argument, where other trackers pass the event name.
        PodioApplication.logMessageWithArgs(ACTION_CATEGORY, Tracker.ITEM_SHARE_SCOPE, Tracker.ACTION_KEY, action, Tracker.ORIGIN_KEY, origin);
    }
}
