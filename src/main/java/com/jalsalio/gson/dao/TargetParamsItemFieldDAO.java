/*
 * Adds a field id and a list of excluded item ids, both marked @Expose with underscore keys. The
 * list starts empty and is changed in place. getNotItemIds returns that same list, so changes a
 * caller makes to it show up here too.
 */
package com.jalsalio.gson.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TargetParamsItemFieldDAO extends TargetParamsDAO {

	@Expose
	@SerializedName("field_id")
	private int mFieldId;

	@Expose
	@SerializedName("not_item_ids")
	private List<Long> mNotItemIds;

	public TargetParamsItemFieldDAO(String target, int fieldId, boolean allowEmailAssign) {
		super(target, allowEmailAssign);
		this.mFieldId = fieldId;
		mNotItemIds = new ArrayList<Long>();
	}

	/**
	 * The id is boxed to Long, and duplicates are kept.
	 */
	public void addNotItemIds(long id) {
		mNotItemIds.add(id);
	}

	public List<Long> getNotItemIds() {
		return mNotItemIds;
	}

	public void clearNotItemIds() {
		this.mNotItemIds.clear();
	}

	public int getFieldId() {
		return mFieldId;
	}
}
