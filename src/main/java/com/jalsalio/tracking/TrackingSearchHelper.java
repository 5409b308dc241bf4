/*
 * Reports searches and result clicks under the search group, each gated on the TRACKING_SEARCH
 * experiment's variation being "enabled".
 */
package com.jalsalio.tracking;

import android.text.TextUtils;

import com.jalsalio.application.PodioApplication;
import com.jalsalio.experiment.ExperimentMetricsService;

public class TrackingSearchHelper {

    /**
     * A content type of 1 reports a space search, and any other value reports a global one; a null
     * filter is recorded as "all".
     */
    public void trackSearchEvent(int mContentType, String selectedFilter) {
        final String variation = ExperimentMetricsService.getExperimentValue(ExperimentMetricsService.ExperimentGroup.TRACKING_SEARCH.key);
        if (TextUtils.equals(variation, "enabled")) {
            if (selectedFilter == null) {
                selectedFilter = "all";
            }
            if (mContentType == 1) {
                PodioApplication.trackEvent(EventTracker.EVENT_SEARCH_SPACE, EventTracker.GROUP_SEARCH, "selected_filter",
                        selectedFilter);
            } else {
                PodioApplication.trackEvent(EventTracker.EVENT_SEARCH_GLOBAL, EventTracker.GROUP_SEARCH, "selected_filter",
                        selectedFilter);
            }
        }

    }

    /**
     * rowIndex is sent under "row_index" as a boxed Integer; nothing is sent unless the search
     * experiment is "enabled".
     */
    public void trackSearchResultClick(int rowIndex) {
        final String variation = ExperimentMetricsService.getExperimentValue(ExperimentMetricsService.ExperimentGroup.TRACKING_SEARCH.key);
        if (TextUtils.equals(variation, "enabled")) {
            PodioApplication.trackEvent(EventTracker.EVENT_SEARCH_RESULT_CLICK, EventTracker.GROUP_SEARCH, "row_index", rowIndex);
        }

    }
}
