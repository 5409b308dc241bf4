package com.jalsalio.mvvm.referencesearch;

import app.contacts.ContactListItem;
import com.jalsalio.sdk.PodioApi;
import com.jalsalio.sdk.RequestException;
import com.jalsalio.sdk.domain.reference.Reference2;

import java.util.Set;

/**
 * Reference search loader. Perform queries and extract resulting field
 * references.
 */
public class ReferenceSearchLoader {

    /**
     * The configuration for each search
     */
    private ReferenceSearchConfig config;

    /**
     * Prepares the search.
     * 
     * @param config
     *            the configuration for each search
     */
    public ReferenceSearchLoader(ReferenceSearchConfig config) {
        this.config = config;
    }

    /**
     * Performs a search from the given query. The limit is extended by the
     * number of excluded items, to ensure that at least some results are
     * always listed.
     *
     * The extended limit is always computed from the original limit, to avoid
     * infinitely expanding the limit.
     *
     * @param queryText
     *            the query text to search for
     * @param excluded
     *            the items whose count extends the limit
     * @return an array of the entities found by the query
     */
    public Reference2[] search(String queryText, Set<ContactListItem> excluded) {

        // Update query text
        config.setQueryText(queryText);

        // Extend limit by the number of excluded items
        if (excluded != null) {
            // The limit is the base limit plus the selected count, e.g. base 10 with 3 selected
            // asks for 13.
            config.extendLimit(excluded.size());
        }

        // Search on network
        try {
            return PodioApi.reference
                    .referenceSearch(config.getQuery())
                    .waitForResult(30000L);
        } catch (RequestException e) {
            return null;
        }
    }
}
