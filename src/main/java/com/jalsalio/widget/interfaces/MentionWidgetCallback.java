package com.jalsalio.widget.interfaces;

/**
 * Receives filter requests from the mention input.
 */
public interface MentionWidgetCallback {

    /**
     * Called to filter mention suggestions for the given query.
     * 
     * @param query
     * @param count
     */
    public void onPerformFiltering(String query, int count);
}
