/*
 * Wraps a search response: the list of SearchDTO hits from "results" and the per-category totals
 * from "counts".
 */
package com.jalsalio.gson.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchV2DTO {	
	
	@SerializedName("results")
	private List<SearchDTO> results;

	@SerializedName("counts")
	private SearchV2CountDTO counts;
	
	public SearchV2CountDTO getCounts() {
		return counts;
	}

	public List<SearchDTO> getResults() {
		return results;
	}
}
