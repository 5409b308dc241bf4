/*
 * Holds one search hit as Gson reads it: the owning app, creator, organization and space, plus id,
 * rank, title and type. The getters return the fields unchanged.
 */
package com.jalsalio.gson.dto;

import com.google.gson.annotations.SerializedName;

public class SearchResult2 {

    @SerializedName("app")
    private AppInfo mApp;

    @SerializedName("created_by")
    private Creator mCreatedBy;

    /**
     * The creation time is kept as the raw JSON string; nothing here parses it.
     */
    @SerializedName("created_on")
    private String mCreatedOn;

    /**
     * A missing id or rank key leaves 0, while a missing object or string key leaves null.
     */
    @SerializedName("id")
    private long mId;

    @SerializedName("org")
    private OrganizationInfo mOrg;

    @SerializedName("rank")
    private int mRank;

    @SerializedName("space")
    private SpaceReference mSpace;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("type")
    private String mType;

    public AppInfo getApp() {
        return mApp;
    }

    public Creator getCreatedBy() {
        return mCreatedBy;
    }

    public String getCreatedOn() {
        return mCreatedOn;
    }

    public long getId() {
        return mId;
    }

    public OrganizationInfo getOrg() {
        return mOrg;
    }

    public int getRank() {
        return mRank;
    }

    public SpaceReference getSpace() {
        return mSpace;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getType() {
        return mType;
    }
}
