/*
 * Space mention entry: the inherited id holds the space id, alongside the member count and the
 * organization name.
 */
package com.jalsalio.pojos;

public class MentionSearchSpace extends MentionSearchPOJO {
	public int mMemberCount;
	public String mOrgName;

	public MentionSearchSpace(String groupType, String name, int spaceId, int memberCount, String orgName) {
		super(groupType, name, spaceId);
		mMemberCount = memberCount;
		mOrgName = orgName;
	}
}
