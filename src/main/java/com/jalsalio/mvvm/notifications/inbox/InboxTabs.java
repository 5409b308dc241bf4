/*
 * Keeps one NotificationInboxViewModel per notification filter and tracks which one is selected,
 * so switching tabs keeps each filter's items and paging state. The selection is saved in
 * preferences under last_used_tab as an integer (0 all, 1 at-me, 2 unread). The constructor reads
 * it back and selectTab writes it on every change. getSelectedViewModel and selectTab map the
 * selected filter to its model.
 */
package com.jalsalio.mvvm.notifications.inbox;

import android.content.Context;
import android.util.Log;

import com.jalsalio.utils.PrefsUtils;

public class InboxTabs {

    /**
     * Returned when nothing has been saved yet; it leaves the selection on all notifications.
     */
    private static final int NO_TAB = -1;

    private NotificationFilter selectedTab;
    private NotificationInboxViewModel allNotificationsModel;
    private NotificationInboxViewModel unreadNotificationsModel;
    private NotificationInboxViewModel atMeNotificationsModel;
    private final Context context;

    public InboxTabs(Context context) {
        allNotificationsModel = new NotificationInboxViewModel(NotificationFilter.ALL_MY_NOTIFICATIONS);
        unreadNotificationsModel = new NotificationInboxViewModel(NotificationFilter.MY_UNREAD_NOTIFICATIONS);
        atMeNotificationsModel = new NotificationInboxViewModel(NotificationFilter.AT_ME_NOTIFICATIONS);
        // context must be assigned before loadLastUsedTab, which reads preferences through it.
        this.context = context;

        int lastUsedTabId = loadLastUsedTab();
        // This default covers NO_TAB and any stored number outside 0 to 2; for example, a stored 5
        // matches no case and keeps all notifications.
        selectedTab = NotificationFilter.ALL_MY_NOTIFICATIONS;
        switch (lastUsedTabId) {
            case 0:
                selectedTab = NotificationFilter.ALL_MY_NOTIFICATIONS;
                break;
            case 1:
                selectedTab = NotificationFilter.AT_ME_NOTIFICATIONS;
                break;
            case 2:
                selectedTab = NotificationFilter.MY_UNREAD_NOTIFICATIONS;
                break;
            case NO_TAB:
                break;
        }
    }

    private int loadLastUsedTab() {
        final String KEY = "last_used_tab";
        return PrefsUtils.getInt(context, "com.jalsalio.last_used_tab", KEY, NO_TAB);
    }

    /*
        Persistently saves the last used tab to be displayed next time the notifications screen is opened.
     */
    private void saveLastUsedTab(NotificationFilter tabId) {
        final String KEY = "last_used_tab";
        // These integer codes must mirror the ones decoded in the constructor; changing one side
        // alone would restore the wrong tab.
        int tabIdInt = NO_TAB;
        switch (tabId) {
            case ALL_MY_NOTIFICATIONS:
                tabIdInt = 0;
                break;
            case AT_ME_NOTIFICATIONS:
                tabIdInt = 1;
                break;
            case MY_UNREAD_NOTIFICATIONS:
                tabIdInt = 2;
                break;
        }
        PrefsUtils.putInt(context, "com.jalsalio.last_used_tab", KEY, tabIdInt);
    }

	public NotificationInboxViewModel getSelectedViewModel() {
		switch (selectedTab) {
			case ALL_MY_NOTIFICATIONS:
				return allNotificationsModel;
			case MY_UNREAD_NOTIFICATIONS:
				return unreadNotificationsModel;
			case AT_ME_NOTIFICATIONS:
				return atMeNotificationsModel;

			default:
				Log.e(InboxTabs.class.getName(), "Unexpected scenario!!");
				return null;
		}
	}

	public NotificationFilter getSelectedTab() {
		return selectedTab;
	}

	public NotificationInboxViewModel selectTab(NotificationFilter tabId) {
		selectedTab = tabId;
		saveLastUsedTab(tabId);
		// The same model instance is returned each time, so its items and paging state survive
		// switching away and back.
		switch (selectedTab) {
			case ALL_MY_NOTIFICATIONS:
				return allNotificationsModel;
			case MY_UNREAD_NOTIFICATIONS:
				return unreadNotificationsModel;
			case AT_ME_NOTIFICATIONS:
				return atMeNotificationsModel;
			default:
				Log.e(InboxTabs.class.getName(), "unexpected unsupported type given: " + tabId);
				return null;

		}
	}
}
