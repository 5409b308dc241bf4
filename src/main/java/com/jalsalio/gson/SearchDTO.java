/*
 * Holds one search hit as Gson maps it from JSON. Scalar keys fill the int and String fields,
 * while "created_by", "app", "org" and "space" become nested DTO objects. A key absent from the
 * JSON leaves its field at the Java default, so an int reads 0 and an object or string reads null.
 */
package com.jalsalio.gson;

import com.google.gson.annotations.SerializedName;
import com.jalsalio.gson.dto.AppDTO;
import com.jalsalio.gson.dto.CreatedByDTO;
import com.jalsalio.gson.dto.OrgDTO;

public class SearchDTO {

    @SerializedName("id")
    private int mId;

    @SerializedName("rank")
    private int mRank;

    @SerializedName("title")
    private String mTitle;

    /**
     * Kept as the raw JSON string; no date parsing happens here.
     */
    @SerializedName("created_on")
    private String mCreatedOn;

    @SerializedName("type")
    private String mType;

    @SerializedName("created_by")
    private CreatedByDTO mCreatedBy;

    @SerializedName("app")
    private AppDTO mApp;

    @SerializedName("org")
    private OrgDTO mOrg;

    @SerializedName("space")
    private SpaceDTO mSpace;

    public SearchDTO() {
    }

    public int getId() {
        return mId;
    }

    public int getRank() {
        return mRank;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getCreatedOn() {
        return mCreatedOn;
    }

    public String getType() {
        return mType;
    }

    public CreatedByDTO getCreatedBy() {
        return mCreatedBy;
    }

    public AppDTO getApp() {
        return mApp;
    }

    public OrgDTO getOrg() {
        return mOrg;
    }

    public SpaceDTO getSpace() {
        return mSpace;
    }
}
