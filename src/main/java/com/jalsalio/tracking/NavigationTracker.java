/*
 * Logs navigation events under the navigation category. Each public method names a destination
 * event and tags it with the implementation key, set to dashboard or drawer by where the
 * navigation started, then hands both to trackNavigation. The dashboard set has eight methods and
 * the drawer set nine, the extra one being calendar.
 */
package com.jalsalio.tracking;

import com.jalsalio.application.PodioApplication;

/**
 * Tracks navigation events in the application.
 */
public class NavigationTracker {
    /**
     * Passed as the second argument of every logMessageWithArgs call in this class.
     */
    private static final String NAVIGATION_CATEGORY = "navigation";

    /**
     * Event names; a dashboard method and its drawer counterpart send the same name, so only the
     * implementation value tells them apart.
     */
    private static final String NAVIGATION_STREAM = "navigation.stream";
    private static final String NAVIGATION_NOTIFICATIONS = "navigation.notifications";
    private static final String NAVIGATION_CONVERSATIONS = "navigation.conversations";
    private static final String NAVIGATION_TASKS = "navigation.tasks";
    private static final String NAVIGATION_CALENDAR = "navigation.calendar";
    private static final String NAVIGATION_CONTACTS = "navigation.contacts";
    private static final String NAVIGATION_WORKSPACES = "navigation.workspaces";
    private static final String NAVIGATION_SHORTCUT_WORKSPACE = "navigation.shortcut.workspace";
    private static final String NAVIGATION_SHORTCUT_APP = "navigation.shortcut.app";


    /**
     * The one key sent with each event; its value is DASHBOARD_VALUE or DRAWER_VALUE.
     */
    private static final String IMPLEMENTATION_KEY = "podio.navigation_implementation";
    private static final String DASHBOARD_VALUE = "dashboard";
    private static final String DRAWER_VALUE = "drawer";

    // Navigation from the dashboard
    public static void dashboardStream() {
        // Sends navigation.stream with podio.navigation_implementation set to dashboard.
        trackNavigation(NAVIGATION_STREAM, IMPLEMENTATION_KEY, DASHBOARD_VALUE);
    }

    public static void dashboardContacts() {
        trackNavigation(NAVIGATION_CONTACTS, IMPLEMENTATION_KEY, DASHBOARD_VALUE);
    }

    public static void dashboardConversations() {
        trackNavigation(NAVIGATION_CONVERSATIONS, IMPLEMENTATION_KEY, DASHBOARD_VALUE);
    }

    public static void dashboardNotifications() {
        trackNavigation(NAVIGATION_NOTIFICATIONS, IMPLEMENTATION_KEY, DASHBOARD_VALUE);
    }

    public static void dashboardShortcutApp() {
        trackNavigation(NAVIGATION_SHORTCUT_APP, IMPLEMENTATION_KEY, DASHBOARD_VALUE);
    }

    public static void dashboardShortcutWorkspace() {
        trackNavigation(NAVIGATION_SHORTCUT_WORKSPACE, IMPLEMENTATION_KEY, DASHBOARD_VALUE);
    }

    public static void dashboardTasks() {
        trackNavigation(NAVIGATION_TASKS, IMPLEMENTATION_KEY, DASHBOARD_VALUE);
    }

    public static void dashboardWorkspaces() {
        trackNavigation(NAVIGATION_WORKSPACES, IMPLEMENTATION_KEY, DASHBOARD_VALUE);
    }

    // Navigation from the app drawer
    public static void drawerStream() {
        // Same event as dashboardStream, differing only in the drawer value.
        trackNavigation(NAVIGATION_STREAM, IMPLEMENTATION_KEY, DRAWER_VALUE);
    }

    /**
     * No dashboard method in this class sends the calendar event.
     */
    public static void drawerCalendar() {
        trackNavigation(NAVIGATION_CALENDAR, IMPLEMENTATION_KEY, DRAWER_VALUE);
    }

    public static void drawerContacts() {
        trackNavigation(NAVIGATION_CONTACTS, IMPLEMENTATION_KEY, DRAWER_VALUE);
    }

    public static void drawerConversations() {
        trackNavigation(NAVIGATION_CONVERSATIONS, IMPLEMENTATION_KEY, DRAWER_VALUE);
    }

    public static void drawerNotifications() {
        trackNavigation(NAVIGATION_NOTIFICATIONS, IMPLEMENTATION_KEY, DRAWER_VALUE);
    }

    public static void drawerShortcutApp() {
        trackNavigation(NAVIGATION_SHORTCUT_APP, IMPLEMENTATION_KEY, DRAWER_VALUE);
    }

    public static void drawerShortcutWorkspace() {
        trackNavigation(NAVIGATION_SHORTCUT_WORKSPACE, IMPLEMENTATION_KEY, DRAWER_VALUE);
    }

    public static void drawerTasks() {
        trackNavigation(NAVIGATION_TASKS, IMPLEMENTATION_KEY, DRAWER_VALUE);
    }

    public static void drawerWorkspaces() {
        trackNavigation(NAVIGATION_WORKSPACES, IMPLEMENTATION_KEY, DRAWER_VALUE);
    }


    /**
     * params becomes the trailing arguments of logMessageWithArgs; every caller here passes one
     * key followed by its value.
     */
    private static void trackNavigation(String type, Object... params) {
        PodioApplication.logMessageWithArgs(type, NAVIGATION_CATEGORY, params);
    }
}
