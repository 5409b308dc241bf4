package com.jalsalio.sdk.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one app that refer to an item.
 */
public class RelatedItemsData {

	private AppInfo app;
	private List<Item2> items;

	public AppInfo getApplication() {
		return app;
	}

	public List<Item2> getItems() {
		// A missing list gives a new empty list each call; additions to it are not kept.
		return items != null ? items : new ArrayList<Item2>();
	}

}
