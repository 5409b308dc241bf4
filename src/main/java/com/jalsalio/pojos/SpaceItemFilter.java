/*
 * Item filter for a single space within an organization; its display name is read from the wrapped
 * space, so the space must be non-null.
 */
package com.jalsalio.pojos;

import com.jalsalio.sdk.domain.Organization;
import com.jalsalio.sdk.domain.Space;

public class SpaceItemFilter implements ISpaceItemFilter {

  private Space mSpace;
  private Organization mOrg;

  public SpaceItemFilter(Space space, Organization org) {
    mSpace = space;
    mOrg = org;
  }

  @Override
  public String getName() {
    return mSpace.getName();
  }

  @Override
  public Organization getOrg() {
    return mOrg;
  }

  @Override
  public Space getSpace() {
    return mSpace;
  }

}
