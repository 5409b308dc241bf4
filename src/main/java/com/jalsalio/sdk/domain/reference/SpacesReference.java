package com.jalsalio.sdk.domain.reference;

import com.jalsalio.sdk.domain.Space2;

import java.util.ArrayList;
import java.util.List;

/**
 * The spaces found by a reference search.
 */
public class SpacesReference extends Reference2 {

	/**
	 * Reads as an empty list when null, like the other reference types.
	 */
	private List<Space2> contents;

	public List<Space2> getContents() {
		// A null list gives a fresh empty list on every call, so changes to it are lost.
		return contents != null ? contents : new ArrayList<Space2>();
	}

}
