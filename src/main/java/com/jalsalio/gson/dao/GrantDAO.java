/*
 * Request body for a grant, made of an action, an optional message and a list of recipients
 * written under "people". The list starts empty and grows through addPeople.
 */
package com.jalsalio.gson.dao;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GrantDAO {
	public static final String ACTION_VIEW = "view";

	@SerializedName("message")
	private String mMessage;

	@SerializedName("action")
	private String mAction;

	@SerializedName("people")
	private List<PeopleDAO> mPeoples;

	public GrantDAO(String action) {
		this.mAction = action;
		mPeoples = new ArrayList<PeopleDAO>();
	}

	public void addPeople(PeopleDAO people) {
		mPeoples.add(people);
	}

	public void setMessage(String message) {
		this.mMessage = message;
	}
}
