/*
 * Recipient of type "user", whose numeric id is written under "id".
 */
package com.jalsalio.gson.dao;

import com.google.gson.annotations.SerializedName;

public class UserPeopleDAO extends PeopleDAO {

	@SerializedName("id")
	private int mId;

	public UserPeopleDAO(int id) {
		super(PeopleDAO.TYPE_USER);
		mId = id;
	}
}
