/*
 * Logs the given tab name as an event in the tabs scope, only while the tab-tracking experiment is
 * set to enabled.
 */
package com.jalsalio.tracking;

import android.text.TextUtils;

import com.jalsalio.application.PodioApplication;
import com.jalsalio.experiment.ExperimentMetricsService;

/**
 * Tracks tab events.
 */
public class TabsTracker {

    public void trackTab(String tabName) {
        // A null experiment value counts as disabled.
        if (!TextUtils.equals(ExperimentMetricsService.getExperimentValue(ExperimentMetricsService.ExperimentGroup.TRACKING_TABS.key), "enabled")) {
            return;
        }
        PodioApplication.logMessage(tabName, Tracker.TABS_SCOPE);
    }
}
