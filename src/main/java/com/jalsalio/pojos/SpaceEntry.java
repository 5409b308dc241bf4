/*
 * A space entry that serves as its own organization filter.
 */
package com.jalsalio.pojos;

import com.jalsalio.sdk.domain.Organization;
import com.jalsalio.sdk.domain.Space2;

public interface SpaceEntry extends ISpaceItemFilter {

	public String getName();

	public Organization getOrganization();

	public Space2 getSpace();

	/**
	 * Lets implementers supply only getOrganization.
	 */
	@Override
	public default Organization getOrg() {
		return getOrganization();
	}
}
