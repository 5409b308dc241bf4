/*
 * Holds an organization's spaces together with a mutable toggle flag.
 */
package com.jalsalio.pojos;

import com.jalsalio.sdk.domain.Organization;
import com.jalsalio.sdk.domain.Space2;

import java.util.List;

public class SpaceSelection {

	private final Organization organization;
	private final List<Space2> spaces;
	private final List<Space2> availableSpaces;
	private final boolean admin;
	private final boolean isPrivate;
	/**
	 * The only mutable field. It starts false and is flipped by toggle().
	 */
	private boolean toggled;

	public SpaceSelection(Organization organization, List<Space2> spaces, List<Space2> availableSpaces,
			boolean admin, boolean isPrivate) {
		this.organization = organization;
		this.spaces = spaces;
		this.availableSpaces = availableSpaces;
		this.admin = admin;
		this.isPrivate = isPrivate;
	}

	public Organization getOrganization() {
		return organization;
	}

	public List<Space2> getSpaces() {
		return spaces;
	}

	public List<Space2> getAvailableSpaces() {
		return availableSpaces;
	}

	public boolean isAdmin() {
		return admin;
	}

	public boolean isPrivate() {
		return isPrivate;
	}

	/**
	 * Compares only sizes. With 3 available spaces and 2 spaces this is true. Equal sizes give
	 * false even if the lists hold different spaces.
	 */
	public boolean hasChanged() {
		return availableSpaces.size() > spaces.size();
	}

	public boolean isToggled() {
		return toggled;
	}

	public void toggle() {
		toggled = !toggled;
	}
}
