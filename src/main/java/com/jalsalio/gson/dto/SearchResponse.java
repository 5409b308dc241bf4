/*
 * Top-level search response: per-category counts plus the list of results. Either field stays null
 * when its key is missing from the JSON.
 */
package com.jalsalio.gson.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchResponse {

    @SerializedName("counts")
    private ResultCounts counts;

    @SerializedName("results")
    private List<SearchResult2> results;

    public ResultCounts getCounts() {
        return counts;
    }

    public List<SearchResult2> getResults() {
        return results;
    }
}
