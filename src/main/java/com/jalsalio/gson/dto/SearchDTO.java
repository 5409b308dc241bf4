/*
 * Models one search hit parsed by Gson: an id, a result type and title, a rank, a creator, a
 * creation time, and the org, space and app it belongs to as nested objects. SearchV2DTO holds a
 * list of these under "results". The type and creation time stay raw strings. Each getter returns
 * its field as parsed, so a nested object is null when its key is absent.
 */
package com.jalsalio.gson.dto;

import com.google.gson.annotations.SerializedName;

public class SearchDTO {
	@SerializedName("id")
	private int mId;
	
	@SerializedName("type")
	private String mType;
	
	@SerializedName("title")
	private String mTitle;
	
	@SerializedName("rank")
	private int mRank;
	
	@SerializedName("created_by")
	private CreatedByDTO mCreatedBy;
	
	@SerializedName("created_on")
	private String mCreatedOn;
	
	@SerializedName("org")
	private OrgDTO mOrg;
	
	@SerializedName("space")
	private SpaceDTO mSpace;
	
	@SerializedName("app")
	private AppDTO mApp;

	public AppDTO getApp() {
		return mApp;
	}

	public CreatedByDTO getCreatedBy() {
		return mCreatedBy;
	}

	public String getCreatedOn() {
		return mCreatedOn;
	}

	public int getId() {
		return mId;
	}

	public OrgDTO getOrg() {
		return mOrg;
	}

	public int getRank() {
		return mRank;
	}

	public SpaceDTO getSpace() {
		return mSpace;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getType() {
		return mType;
	}
}
