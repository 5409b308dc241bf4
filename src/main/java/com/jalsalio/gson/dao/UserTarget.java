/*
 * A reference target of type "user" whose integer id is serialized as "id".
 */
package com.jalsalio.gson.dao;

import com.google.gson.annotations.SerializedName;

public class UserTarget extends ReferenceTarget {

	@SerializedName("id")
	private int mId;

	public UserTarget(int userId) {
		super(TYPE_USER);
		mId = userId;
	}
}
