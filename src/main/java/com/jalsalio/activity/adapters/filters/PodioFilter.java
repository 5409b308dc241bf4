/*
 * Base Filter that hands its results to registered listeners rather than to an adapter.
 * publishResults runs on the UI thread and forwards only PodioFilterResults, so subclasses must
 * return that type for anyone to be notified.
 */
package com.jalsalio.activity.adapters.filters;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

public abstract class PodioFilter extends Filter {

    private List<FilterResultsListener> mListeners = new ArrayList<FilterResultsListener>();

    public void addFilterResultsListener(FilterResultsListener listener) {
        mListeners.add(listener);
    }

    @Override
    @Deprecated
    protected void publishResults(CharSequence constraint, FilterResults results) {
        if (results instanceof PodioFilterResults) {
            for (FilterResultsListener listener : mListeners) {
                listener.onFilterResults((PodioFilterResults) results);
            }
        }
    }

    public class PodioFilterResults extends FilterResults {

    }

    public interface FilterResultsListener {

        void onFilterResults(PodioFilterResults results);

    }

}
