/*
 * Logs search and result-click events, but only while the search-tracking experiment's value
 * equals enabled.
 */
package com.jalsalio.tracking;

import android.text.TextUtils;

import com.jalsalio.application.PodioApplication;
import com.jalsalio.experiment.ExperimentMetricsService;

/**
 * Tracks search usage
 */
public class SearchTracker {

    public void trackSearch(int searchScope, String searchFilter) {
        // TextUtils.equals accepts a null experiment value, which counts as not enabled.
        if (!TextUtils.equals(ExperimentMetricsService.getExperimentValue(ExperimentMetricsService.ExperimentGroup.TRACKING_SEARCH.key), "enabled")) {
            return;
        }

        if(searchFilter == null){
            // A missing filter is logged as all.
            searchFilter = "all";
        }

        // 1 is the search within a space; anything else is the global search
        if(searchScope == 1 ){
            PodioApplication.logMessageWithArgs(Tracker.SEARCH_SPACE_EVENT,  Tracker.SEARCH_SCOPE, "selected_filter", searchFilter);
        }else{
            PodioApplication.logMessageWithArgs(Tracker.SEARCH_GLOBAL_EVENT,  Tracker.SEARCH_SCOPE, "selected_filter", searchFilter);
        }
    }

    public void trackResultClick(int row_index) {
        if (!TextUtils.equals(ExperimentMetricsService.getExperimentValue(ExperimentMetricsService.ExperimentGroup.TRACKING_SEARCH.key), "enabled")) {
            return;
        }
        // row_index is logged as given, with no range check.
        PodioApplication.logMessageWithArgs(Tracker.SEARCH_RESULT_CLICK_EVENT,  Tracker.SEARCH_SCOPE, "row_index", row_index);
    }
}
