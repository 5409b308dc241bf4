package com.jalsalio.mvvm.referencesearch;

import com.jalsalio.sdk.domain.reference.Reference2;

/**
 * Adheres to threading by synchronizing all getters and setters.
 */
public class ReferenceSearchConfig {

    /**
     * The limit whose excluded items might be modified.
     */
    private Reference2.ReferenceLimit query;

    /**
     * The original limit to use during extension.
     */
    private int originalLimit;

    /**
     * Stores the base limit.
     *
     * @param query
     *            the default limit to use for queries
     */
    public ReferenceSearchConfig(Reference2.ReferenceLimit query) {
        this.query = query;
        // Saved once so repeated extensions always add to the base limit, not to the extended one.
        this.originalLimit = query.getLimit();
    }

    /**
     * Excludes an item from query results.
     * 
     * @param id
     *            of item to exclude
     */
    public synchronized void excludeItem(long id) {
        // Exclusion only works for item_field queries; other targets ignore it and rely on local
        // filtering.
        if (query.getTarget() == Reference2.ReferenceLimit.QueryTarget.item_field) {
            // Cast is safe since the target was checked
            ((Reference2.ItemFieldQuery) query).addNotItemId(id);
        }
    }

    /**
     * Extends the limit to match the original limit, as well as the given
     * offset. This ensures that at least the base number of results are always
     * returned from each search query.
     * 
     * @param offset
     *            the additional offset
     */
    public synchronized void extendLimit(int offset) {
        // Replaces rather than adds, e.g. base 10 then extendLimit(3) twice still gives 13.
        query.setLimit(originalLimit + offset);
    }

    /**
     * Get the base query.
     * 
     * @return query
     */
    public synchronized Reference2.ReferenceLimit getQuery() {
        return query;
    }

    /**
     * Includes an item when it is deselected again in the picker.
     * 
     * @param id
     *            of item to include
     */
    public synchronized void includeItem(long id) {
        // Has no effect for targets other than item_field, matching excludeItem.
        if (query.getTarget() == Reference2.ReferenceLimit.QueryTarget.item_field) {
            // Cast is safe since the target was checked
            ((Reference2.ItemFieldQuery) query).removeNotItemId(id);
        }
    }

    /**
     * Sets the new query text.
     * 
     * @param filter
     *            the query text
     */
    public synchronized void setQueryText(String filter) {
        query.setText(filter);
    }
}
