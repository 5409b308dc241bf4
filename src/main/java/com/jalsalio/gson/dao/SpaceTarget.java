/*
 * A reference target of type "space" whose integer id is serialized as "id".
 */
package com.jalsalio.gson.dao;

import com.google.gson.annotations.SerializedName;

public class SpaceTarget extends ReferenceTarget {

	@SerializedName("id")
	private int mId;

	public SpaceTarget(int id) {
		super(TYPE_SPACE);
		mId = id;
	}
}
