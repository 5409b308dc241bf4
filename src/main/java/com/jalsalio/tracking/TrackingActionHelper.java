package com.jalsalio.tracking;

import com.jalsalio.application.PodioApplication;

/** Track actions taken on items. */
public class TrackingActionHelper {

    /**
     * Used as the event name; the share group goes in PROPERTY_GROUP.
     */
    public static final String EVENT_ACTION = "action";

    /**
     * Track a tap on the share button for items
     * @param action  The action that was taken.
     * @param origin  Where the action has been taken.
     */
    public static void trackActionTapShare(String action, String origin) {
        PodioApplication.trackEvent(
                EVENT_ACTION, EventTracker.GROUP_ITEM_SHARE,
                EventTracker.PROPERTY_ACTION, action,
                EventTracker.PROPERTY_ORIGIN, origin
        );
    }

}
