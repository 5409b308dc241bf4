/*
 * Holds the parameters of a paged search as plain fields and builds a JSON object from them
 * whenever toJsonString runs. The constructor calls the ApiParams constructor first and then
 * initialize to store query, limit and offset.
 */
package com.jalsalio.jsons;

import app.config.ApiParams;

import org.json.JSONException;
import org.json.JSONObject;

public class PagedSearchJson extends ApiParams{
	
	private String filter;
	
	private int limit ;
	
	private int offset;
	
	private String query ;
	
	public PagedSearchJson(String query, int limit, int offset) {
		
		
		
		super();
		initialize(query, limit, offset);
	}

	private void initialize(String query, int limit, int offset) {
		this.query = query;
		this.limit = limit;
		this.offset = offset;
	}

	public String getFilter() {
		return filter;
	}

	public int getLimit() {
		return limit;
	}

	public int getOffset() {
		return offset;
	}

	public String getQuery() {
		return query;
	}

	/**
	 * A new JSONObject is built on each call, so the output always reflects the current field
	 * values.
	 */
	public String toJsonString() {
		JSONObject json=new JSONObject();
		try {
			json.put("query", query);
			json.put("limit", limit);
			json.put("offset", offset);
		} catch (JSONException e) {
			
		}
		
		return json.toString();
	}

	public void setFilter(String filter) {
		this.filter = filter;
		
	}

}
