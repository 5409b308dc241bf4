/*
 * Item filter for items shared with the user in an organization rather than held in one space: it
 * has no space, returning null, and takes its label from a string resource.
 */
package com.jalsalio.pojos;

import android.content.res.Resources;

import com.jalsalio.R;
import com.jalsalio.sdk.domain.Organization;
import com.jalsalio.sdk.domain.Space;

public class SpaceItemGrantFilter implements ISpaceItemFilter {

  private Organization mOrg;
  private Resources mResources;

  public SpaceItemGrantFilter(Resources res, Organization org) {
    mResources = res;
    mOrg = org;
  }

  @Override
  public String getName() {
    return mResources.getString(R.string.shared_with_you);
  }

  @Override
  public Organization getOrg() {
    return mOrg;
  }

  @Override
  public Space getSpace() {
    return null;
  }

}
