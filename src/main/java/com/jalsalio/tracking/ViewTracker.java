/*
 * Holds view event names and logs two item-share views through the application's logging calls.
 */
package com.jalsalio.tracking;

import com.jalsalio.application.PodioApplication;

/**
 * Tracks views the user navigated to in the app.
 */
public class ViewTracker {
    public static final String VIEW_CATEGORY = "view";

    public static final String VIEW_MESSAGES = "view.messages";
    public static final String VIEW_MESSAGES_STARRED = "view.messages.starred";
    public static final String VIEW_MESSAGES_UNREAD = "view.messages.unread";

    public static final String VIEW_TASKS = "view.tasks";
    public static final String VIEW_TASKS_DELEGATED = "view.tasks.delegated";
    public static final String VIEW_TASKS_COMPLETED = "view.tasks.completed";

    public static final String VIEW_INBOX = "view.inbox";
    public static final String VIEW_INBOX_VIEWED = "view.inbox.viewed";

    public static final String VIEW_SPACE = "view.space";

    public static final String VIEW_SPACE_STREAM = "view.space.stream";
    public static final String VIEW_SPACE_APPS = "view.space.apps";
    public static final String VIEW_SPACE_TASKS = "view.space.tasks";
    public static final String VIEW_SPACE_CALENDAR = "view.space.calendar";
    public static final String VIEW_SPACE_CONTACTS = "view.space.contacts";

    public static final String VIEW_ITEM_SHARED = "view.item_shared";
    public static final String VIEW_SHARED_WITH_YOU = "view.shared_with_you";

    /**
     * Logs view.item_shared in the item-share scope, with origin sent under podio.origin.
     */
    public static void trackItemSharedView(String origin) {
        PodioApplication.logMessageWithArgs(VIEW_ITEM_SHARED, Tracker.ITEM_SHARE_SCOPE, Tracker.ORIGIN_KEY, origin);
    }

    /**
     * Sends only the event name and scope, with no key/value arguments.
     */
    public static void trackSharedWithYouView() {
        PodioApplication.logMessage(VIEW_SHARED_WITH_YOU, Tracker.ITEM_SHARE_SCOPE);
    }
}
