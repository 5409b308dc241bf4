/*
 * Static helpers that report taps in the app's navigation UI. Each public method sends one event
 * from a fixed set of "navigation."-prefixed names under the navigation group. Every event is
 * tagged with whether the tap came from the dashboard or the drawer. All of them funnel through
 * the private trackEvent into the application's trackEvent. The dashboard and drawer methods
 * mirror each other, except that only the drawer has a calendar entry.
 */
package com.jalsalio.tracking;

import com.jalsalio.application.PodioApplication;

public class TrackingNavigationHelper {

    /**
     * Passed as the group on every event, matching the "navigation." prefix of the event names.
     */
    private static final String GROUP_NAV = "navigation";
    /**
     * Its value is VALUE_NAV_DASHBOARD or VALUE_NAV_DRAWER, which lets one event name cover both
     * entry points.
     */
    private static final String PROPERTY_NAV_IMPLEMENTATION = "podio.navigation_implementation";
    private static final String VALUE_NAV_DASHBOARD = "dashboard";
    private static final String VALUE_NAV_DRAWER = "drawer";

    /**
     * Each name is shared by the dashboard and drawer methods; only the implementation property
     * tells the two apart.
     */
    private static final String EVENT_NAV_STREAM = "navigation.stream";
    private static final String EVENT_NAV_SPACES = "navigation.workspaces";
    private static final String EVENT_NAV_CONVERSATIONS = "navigation.conversations";
    private static final String EVENT_NAV_CONTACTS = "navigation.contacts";
    private static final String EVENT_NAV_NOTIFICATIONS = "navigation.notifications";
    private static final String EVENT_NAV_TASKS = "navigation.tasks";
    private static final String EVENT_NAV_SHORTCUT_SPACE = "navigation.shortcut.workspace";
    private static final String EVENT_NAV_SHORTCUT_APP = "navigation.shortcut.app";
    private static final String EVENT_NAV_CALENDAR = "navigation.calendar";

    /**
     * Dashboard variants; each one passes VALUE_NAV_DASHBOARD as the implementation value.
     */
    public static void trackDashboardActivityStreamClick() {
        trackEvent(EVENT_NAV_STREAM, PROPERTY_NAV_IMPLEMENTATION, VALUE_NAV_DASHBOARD);
    }

    public static void trackDashboardWorkspacesClick() {
        trackEvent(EVENT_NAV_SPACES, PROPERTY_NAV_IMPLEMENTATION, VALUE_NAV_DASHBOARD);
    }

    public static void trackDashboardConversationsClick() {
        trackEvent(EVENT_NAV_CONVERSATIONS, PROPERTY_NAV_IMPLEMENTATION, VALUE_NAV_DASHBOARD);
    }

    public static void trackDashboardContactsClick() {
        trackEvent(EVENT_NAV_CONTACTS, PROPERTY_NAV_IMPLEMENTATION, VALUE_NAV_DASHBOARD);
    }

    public static void trackDashboardNotificationsClick() {
        trackEvent(EVENT_NAV_NOTIFICATIONS, PROPERTY_NAV_IMPLEMENTATION, VALUE_NAV_DASHBOARD);
    }

    public static void trackDashboardTasksClick() {
        trackEvent(EVENT_NAV_TASKS, PROPERTY_NAV_IMPLEMENTATION, VALUE_NAV_DASHBOARD);
    }

    public static void trackDashboardShortcutWorkspaceClick() {
        trackEvent(EVENT_NAV_SHORTCUT_SPACE, PROPERTY_NAV_IMPLEMENTATION, VALUE_NAV_DASHBOARD);
    }

    public static void trackDashboardShortcutAppClick() {
        trackEvent(EVENT_NAV_SHORTCUT_APP, PROPERTY_NAV_IMPLEMENTATION, VALUE_NAV_DASHBOARD);
    }


    /**
     * Drawer variants; each one passes VALUE_NAV_DRAWER as the implementation value.
     */
    public static void trackDrawerActivityStreamClick() {
        trackEvent(EVENT_NAV_STREAM, PROPERTY_NAV_IMPLEMENTATION, VALUE_NAV_DRAWER);
    }

    public static void trackDrawerWorkspacesClick() {
        trackEvent(EVENT_NAV_SPACES, PROPERTY_NAV_IMPLEMENTATION, VALUE_NAV_DRAWER);
    }

    public static void trackDrawerConversationsClick() {
        trackEvent(EVENT_NAV_CONVERSATIONS, PROPERTY_NAV_IMPLEMENTATION, VALUE_NAV_DRAWER);
    }

    public static void trackDrawerContactsClick() {
        trackEvent(EVENT_NAV_CONTACTS, PROPERTY_NAV_IMPLEMENTATION, VALUE_NAV_DRAWER);
    }

    public static void trackDrawerNotificationsClick() {
        trackEvent(EVENT_NAV_NOTIFICATIONS, PROPERTY_NAV_IMPLEMENTATION, VALUE_NAV_DRAWER);
    }

    public static void trackDrawerTasksClick() {
        trackEvent(EVENT_NAV_TASKS, PROPERTY_NAV_IMPLEMENTATION, VALUE_NAV_DRAWER);
    }

    public static void trackDrawerShortcutWorkspaceClick() {
        trackEvent(EVENT_NAV_SHORTCUT_SPACE, PROPERTY_NAV_IMPLEMENTATION, VALUE_NAV_DRAWER);
    }

    public static void trackDrawerShortcutAppClick() {
        trackEvent(EVENT_NAV_SHORTCUT_APP, PROPERTY_NAV_IMPLEMENTATION, VALUE_NAV_DRAWER);
    }

    public static void trackDrawerCalendarClick() {
        trackEvent(EVENT_NAV_CALENDAR, PROPERTY_NAV_IMPLEMENTATION, VALUE_NAV_DRAWER);
    }

    /**
     * Takes keys and values in alternating order, for example (PROPERTY_NAV_IMPLEMENTATION,
     * "drawer"), and supplies GROUP_NAV as the group for every call.
     */
    private static void trackEvent(String event, Object... property) {
        PodioApplication.trackEvent(event, GROUP_NAV, property);
    }

}
