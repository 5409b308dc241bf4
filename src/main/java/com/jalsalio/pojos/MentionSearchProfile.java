/*
 * Profile mention entry: the inherited id holds the user id, while profileId and the avatar are
 * kept separately.
 */
package com.jalsalio.pojos;

public class MentionSearchProfile extends MentionSearchPOJO {
	public String avatar;
	public int profileId;
	
	public MentionSearchProfile(String groupType, String name, int userId, int profileId, String avatar) {
		super(groupType, name, userId);
		this.profileId = profileId;
		this.avatar = avatar;
	}
}
