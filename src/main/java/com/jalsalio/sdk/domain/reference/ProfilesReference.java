package com.jalsalio.sdk.domain.reference;

import com.jalsalio.sdk.domain.UserProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts and users found by a reference search.
 */
public class ProfilesReference extends Reference2 {

	private List<UserProfile> contents;

	public List<UserProfile> getContents() {
		// Missing contents give a new empty list, which is not stored.
		return contents != null ? contents : new ArrayList<UserProfile>();
	}

}
