package com.jalsalio.gson.dao;

import com.google.gson.annotations.SerializedName;

/**
 * A recipient identified by a profile id.
 */
public class SpaceProfileDAO extends PeopleDAO {

	/**
	 * Sent under the "id" key, with the type set to profile.
	 */
	@SerializedName("id")
	private int mId;

	public SpaceProfileDAO(int profileId) {
		super(PeopleDAO.TYPE_PROFILE);
		mId = profileId;
	}
}
