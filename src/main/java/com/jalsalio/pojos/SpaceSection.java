/*
 * A list section wrapping one Space2 and its Organization; the title is read from the space on
 * each getName call, so the space must be non-null by then.
 */
package com.jalsalio.pojos;

import com.jalsalio.sdk.domain.Organization;
import com.jalsalio.sdk.domain.Space2;

public class SpaceSection implements SpaceEntry {

	private Organization access;
	private Space2 space;

	public SpaceSection(Space2 space, Organization access) {
		this.space = space;
		this.access = access;
	}

	@Override
	public Organization getOrganization() {
		return access;
	}

	@Override
	public String getName() {
		return space.getName();
	}

	@Override
	public Space2 getSpace() {
		return space;
	}
}
