/*
 * Pairs the text a reference search used with its list of results, which may mix profile, space
 * and plain entries.
 */
package com.jalsalio.pojos;

import java.util.List;

public class ReferenceSearchResult {

    public String searchText;
    public List<ReferenceSearchPOJO> referenceSearchResults;

    public ReferenceSearchResult(String searchText, List<ReferenceSearchPOJO> referenceSearchResults) {
        this.searchText = searchText;
        this.referenceSearchResults = referenceSearchResults;
    }
}
