/*
 * Subclasses do the filtering in performFiltering. The android Filter then calls publishResults on
 * the UI thread, and this class passes the results on to the one listener set. Results always
 * reach the listener as a FilterResult, whatever type the subclass returned.
 */
package com.jalsalio.activity.adapters.filters;

import android.widget.Filter;

/**
 * Filter that hands its results to one listener, usually the adapter showing them.
 */
public abstract class BaseFilter extends Filter {

    private FilterListener listener;

    public void setFilterListener(FilterListener listener) {
        this.listener = listener;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Without a listener or results, the results are dropped.
        if (listener == null || results == null) {
            return;
        }
        FilterResult result;
        if (results instanceof FilterResult) {
            result = (FilterResult) results;
        } else {
            // Plain FilterResults are copied field by field into a FilterResult so the listener
            // sees a single type.
            result = new FilterResult();
            result.values = results.values;
            result.count = results.count;
        }
        listener.publishResults(result);
    }

    public static class FilterResult extends FilterResults {
    }

    public interface FilterListener {
        void publishResults(FilterResult result);
    }
}
