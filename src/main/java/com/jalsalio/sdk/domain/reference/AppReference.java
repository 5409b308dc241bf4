package com.jalsalio.sdk.domain.reference;

import com.jalsalio.sdk.domain.AppInfo;
import com.jalsalio.sdk.domain.Item2;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one app found by a reference search, with that app.
 */
public class AppReference extends Reference2 {

	private AppInfo data;
	private List<Item2> contents;

	public AppInfo getData() {
		return data;
	}

	public List<Item2> getContents() {
		// Missing contents give a new empty list on each call, which is not stored.
		return contents != null ? contents : new ArrayList<Item2>();
	}

}
