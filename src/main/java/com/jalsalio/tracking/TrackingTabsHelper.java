package com.jalsalio.tracking;

/**
 * Tracks taps on tabs.
 */
public class TrackingTabsHelper extends TabsTracker {

    public void trackTabClicked(String tabName) {
        trackTab(tabName);
    }
}
