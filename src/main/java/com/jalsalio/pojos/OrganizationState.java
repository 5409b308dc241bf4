package com.jalsalio.pojos;

import com.jalsalio.sdk.domain.Organization;
import com.jalsalio.sdk.domain.Space;

import java.util.List;

/**
 * Per-organization view state holding the top and full space lists and the flags that control how
 * they are shown.
 */
public class OrganizationState {
  private Organization mOrg;
  private List<Space> mTopSpaces;
  private List<Space> mAllSpaces;
  private boolean mSpacesExpanded;
  private boolean mHasEmployeeNetwork;
  private boolean mShowGrants;
  private boolean mHasShowMoreWorkspaces;

  /**
   * Store information about an organization
   * @param org the organization 
   * @param topSpaces the top spaces sorted by activity
   * @param allSpaces all spaces in this organization sorted by activity
   */
  public OrganizationState(Organization org, List<Space> topSpaces, List<Space> allSpaces,
      boolean hasEmployeeNetwork, boolean showGrants) {
    mOrg = org;
    mTopSpaces = topSpaces;
    mAllSpaces = allSpaces;
    // Every organization starts collapsed; only flipSpacesExpanded changes this afterwards.
    mSpacesExpanded = false;
    mHasEmployeeNetwork = hasEmployeeNetwork;
    mShowGrants = showGrants;
    // Derived once from the list sizes, so it is not updated if either list is later changed; a
    // null list throws here.
    mHasShowMoreWorkspaces = mTopSpaces.size() != mAllSpaces.size();
  }

  /**
   * Set the expanded property of the org to the opposite value
   */
  public void flipSpacesExpanded() {
    mSpacesExpanded = !mSpacesExpanded;
  }

  /**
   * @return a list of all spaces in the org with the most active ones first
   */
  public List<Space> getAllSpaces() {
    // Returns the list passed to the constructor itself, so changes through it show up in this
    // state.
    return mAllSpaces;
  }

  public Organization getOrg() {
    return mOrg;
  }

  /**
   * @return a list of the most active spaces of an org
   */
  public List<Space> getTopSpaces() {
    return mTopSpaces;
  }

  public boolean hasEmployeeNetwork() {
    return mHasEmployeeNetwork;
  }

  public boolean hasShowMoreWorkspaces() {
    return mHasShowMoreWorkspaces;
  }

  /**
   * @return true if the org has been expanded 
   */
  public boolean isSpacesExpanded() {
    return mSpacesExpanded;
  }

  public boolean showGrants() {
    return mShowGrants;
  }
}
