/*
 * A message payload with an action, optional message text and a list of targets serialized as
 * "people"; the list starts empty and grows through addPeople.
 */
package com.jalsalio.gson.dao;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MessageAction {

	public static final String ACTION_VIEW = "view";

	@SerializedName("message")
	private String mMessage;

	@SerializedName("action")
	private String mAction;

	@SerializedName("people")
	private List<ReferenceTarget> mPeoples;

	public MessageAction(final String action) {
		mAction = action;
		mPeoples = new ArrayList<ReferenceTarget>();
	}

	public void addPeople(final ReferenceTarget people) {
		mPeoples.add(people);
	}

	public void setMessage(final String message) {
		mMessage = message;
	}
}
