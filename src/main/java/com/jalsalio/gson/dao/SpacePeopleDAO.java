package com.jalsalio.gson.dao;

import com.google.gson.annotations.SerializedName;

/**
 * A recipient identified by a space id.
 */
public class SpacePeopleDAO extends PeopleDAO {

	/**
	 * Sent under the "id" key, with the type set to space.
	 */
	@SerializedName("id")
	private int mId;

	public SpacePeopleDAO(int spaceId) {
		super(PeopleDAO.TYPE_SPACE);
		mId = spaceId;
	}
}
