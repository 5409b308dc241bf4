package com.jalsalio.jsons;

import org.json.JSONException;
import org.json.JSONObject;

public class Search {

	private final String query;

	private final int limit;

	private final int offset;

	public Search(String query, int limit, int offset) {
		this.query = query;
		this.limit = limit;
		this.offset = offset;
	}

	public String getQuery() {
		return query;
	}

	public int getLimit() {
		return limit;
	}

	public int getOffset() {
		return offset;
	}

	public String toJsonString() {
		JSONObject json = new JSONObject();
		try {
			json.put("query", query);
			json.put("limit", limit);
			json.put("offset", offset);
		} catch (JSONException e) {

		}
		return json.toString();
	}
}
