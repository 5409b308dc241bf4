package com.jalsalio.sdk.domain.reference;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags found by a reference search.
 */
public class TagReference extends Reference2 {

	/**
	 * The tag names as plain strings.
	 */
	private List<String> contents;

	public List<String> getContents() {
		// Never returns null; a null list gives a new empty list each call.
		return contents != null ? contents : new ArrayList<String>();
	}

}
