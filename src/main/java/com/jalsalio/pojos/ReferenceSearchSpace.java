/*
 * Reference search result for a space; it adds a member count and an org name to the shared fields
 * from ReferenceSearchPOJO.
 */
package com.jalsalio.pojos;

public class ReferenceSearchSpace extends ReferenceSearchPOJO {

    public int mMemberCount;
    public String mOrgName;

    public ReferenceSearchSpace(String groupType, String name, int id, int memberCount, String orgName) {
        super(groupType, name, id);
        mMemberCount = memberCount;
        mOrgName = orgName;
    }
}
