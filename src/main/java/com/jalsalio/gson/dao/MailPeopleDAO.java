package com.jalsalio.gson.dao;

import com.google.gson.annotations.SerializedName;

/**
 * A recipient identified by an e-mail address.
 */
public class MailPeopleDAO extends PeopleDAO {
	/**
	 * Holds the e-mail address sent as the id.
	 */
	@SerializedName("id")
	private String mId;

	public MailPeopleDAO(String mail) {
		super(PeopleDAO.TYPE_MAIL);
		mId = mail;
	}
}
