/*
 * Filter choice exposing a display name and the organization and space it refers to.
 */
package com.jalsalio.pojos;

import com.jalsalio.sdk.domain.Organization;
import com.jalsalio.sdk.domain.Space;

public interface ISpaceItemFilter
{
	public String getName();
	public Organization getOrg();
	public Space getSpace();
}
