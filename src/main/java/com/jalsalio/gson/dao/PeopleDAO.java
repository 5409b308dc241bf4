/*
 * Base recipient that writes only a "type" key. Subclasses pass one of the TYPE_ constants and add
 * their own "id" field.
 */
package com.jalsalio.gson.dao;

import com.google.gson.annotations.SerializedName;

public class PeopleDAO {
	protected static final String TYPE_MAIL = "mail";
	protected static final String TYPE_PROFILE = "profile";
	protected static final String TYPE_USER = "user";
	protected static final String TYPE_SPACE = "space";

	@SerializedName("type")
	private String mType;

	public PeopleDAO(String type) {
		this.mType = type;
	}

}
