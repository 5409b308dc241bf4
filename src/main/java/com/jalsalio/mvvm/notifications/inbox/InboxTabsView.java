/*
 * Wires three tab TextViews in the hosting activity to inbox filters, keeps their highlight in
 * step with a shared InboxTabs state, and reports each change to a Listener. The constructor binds
 * the views before highlighting, since highlightSelectedTab needs all three fields set. A click
 * maps the view id to a filter and passes it to filterState.selectTab. The listener then receives
 * the result, and the highlight is redrawn from filterState.
 */
package com.jalsalio.mvvm.notifications.inbox;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.activity.fragments.TaskListFragment;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.gcm.notifications.ClearNotificationIntents;

import analytics2.NotificationEvents;

public class InboxTabsView implements View.OnClickListener {
    private InboxTabs filterState;
    private TextView allTab;
    private TextView unreadTab;
    private TextView atMeTab;
    private Listener listener;

    public InboxTabsView(Activity activity, InboxTabs filterState, Listener listener) {
        this.filterState = filterState;
        this.listener = listener;
        bindTabs(activity);
        highlightSelectedTab();
    }


    /**
     * Sets tab view.
     *
     * @param activity views are attached to.
     */
    private void bindTabs(Activity activity) {
        //tabs text and click.
        allTab = (TextView) activity.findViewById(R.id.tab_1);
        allTab.setText(R.string.inbox_view_all);
        allTab.setOnClickListener(this);
        allTab.setVisibility(View.VISIBLE);

        // Tab ids map to filters in onClick: tab_1 to all, tab_2 to at-me and tab_3 to unread.
        // Changing which text goes on which tab here needs the same change in that mapping.
        atMeTab = (TextView) activity.findViewById(R.id.tab_2);
        atMeTab.setText(R.string.inbox_view_at_me);
        atMeTab.setOnClickListener(this);
        atMeTab.setVisibility(View.VISIBLE);

        unreadTab = (TextView) activity.findViewById(R.id.tab_3);
        unreadTab.setText(R.string.inbox_view_unread);
        unreadTab.setOnClickListener(this);
        unreadTab.setVisibility(View.VISIBLE);
    }

    /**
     * Resets tab background colors. Logs the shown tab and sets color of selected tab.
     */
    private void highlightSelectedTab() {
        //reset background color
        TaskListFragment.resetTab(allTab);
        TaskListFragment.resetTab(unreadTab);
        TaskListFragment.resetTab(atMeTab);

        // All three tabs are reset before this switch, so only the tab matching the current filter
        // gets highlightTab. A filter outside these three cases leaves every tab reset and logs no
        // event.
        switch (filterState.getSelectedTab()) {
            case AT_ME_NOTIFICATIONS:
                NotificationEvents.logShowAtMe();
                TaskListFragment.highlightTab(atMeTab);
                break;
            case ALL_MY_NOTIFICATIONS:
                NotificationEvents.logShowUnread();
                TaskListFragment.highlightTab(allTab);
                break;
            case MY_UNREAD_NOTIFICATIONS:
                NotificationEvents.logShowRead();
                TaskListFragment.highlightTab(unreadTab);
                break;
        }

    }


    /**
     * @return user selected filter
     */
    public NotificationFilter getFilter() {
        return filterState.getSelectedTab();
    }

    public interface Listener {
        /***
         * Fired when tab is clicked
         * @param newState state for the selected tab
         */
        void onFilterChanged(NotificationInboxViewModel newState);
    }

    /**
     * Starts the notification service when the 'ALL' tab is selected
     */
    public void startPushService() {
        // Only the all-notifications filter starts the service; for the other two filters this
        // method does nothing.
        if (filterState.getSelectedTab() == NotificationFilter.ALL_MY_NOTIFICATIONS) {
            PodioApplication.getAppContext().startService(ClearNotificationIntents.defaultIntent());
        }
    }

    @Override
    public void onClick(View v) {
        NotificationFilter filter;
        // getId is compared against each tab id in turn; any other view is logged and ignored,
        // leaving the listener and the highlight untouched.
        if (v.getId() == R.id.tab_1) {
            filter = NotificationFilter.ALL_MY_NOTIFICATIONS;
        } else if (v.getId() == R.id.tab_2) {
            filter = NotificationFilter.AT_ME_NOTIFICATIONS;
        } else if (v.getId() == R.id.tab_3) {
            filter = NotificationFilter.MY_UNREAD_NOTIFICATIONS;
        } else {
            Log.e(InboxTabsView.class.getName(), "Unexpected view was clicked: " + v.toString());
            return;
        }
        // The listener is told first, then the highlight is redrawn from filterState, which
        // selectTab has just been given the new filter.
        listener.onFilterChanged(filterState.selectTab(filter));
        highlightSelectedTab();

    }
}
