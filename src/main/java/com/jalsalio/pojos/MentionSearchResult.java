/*
 * Bundles the search text with the mention entries found for it, storing the list reference
 * exactly as passed.
 */
package com.jalsalio.pojos;

import java.util.List;

public class MentionSearchResult {
	public List<MentionSearchPOJO> referenceSearchResults;
	public String searchText;
	
	public MentionSearchResult(String searchText, List<MentionSearchPOJO> referenceSearchResults) {
		this.searchText = searchText;
		this.referenceSearchResults = referenceSearchResults;
	}
}
