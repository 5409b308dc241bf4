/*
 * A paged search body built entirely by PagedSearchJson from the query, limit and offset.
 */
package com.jalsalio.jsons;

public class Search extends PagedSearchJson {

	public Search(String query, int limit, int offset) {
		super(query, limit, offset);
	}
}
