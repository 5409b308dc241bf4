/*
 * A grant bound to a field id, with a growable list of item ids serialized as "not_item_ids";
 * GrantBase holds the target and the email flag.
 */
package com.jalsalio.gson.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FieldGrant extends GrantBase {

	@SerializedName("field_id")
	@Expose
	private int mFieldId;

	@SerializedName("not_item_ids")
	@Expose
	private List<Long> mNotItemIds;

	public FieldGrant(String target, int fieldId, boolean isAllowEmailAssignment) {
		super(target, isAllowEmailAssignment);
		mFieldId = fieldId;
		// Starts empty, so addNotItemIds and clearNotItemIds work without a null check.
		mNotItemIds = new ArrayList<Long>();
	}

	public void addNotItemIds(long itemId) {
		mNotItemIds.add(itemId);
	}

	public void clearNotItemIds() {
		mNotItemIds.clear();
	}

	public int getFieldId() {
		return mFieldId;
	}

	/**
	 * Returns the live list, so changes made by callers show up in this grant.
	 */
	public List<Long> getNotItemIds() {
		return mNotItemIds;
	}
}
