/*
 * Holds one space as Gson maps it from a nested JSON object, such as the "space" value of
 * SearchDTO. Getters return the parsed values, with 0 or null for absent keys.
 */
package com.jalsalio.gson;

import com.google.gson.annotations.SerializedName;

public class SpaceDTO {

    @SerializedName("space_id")
    private int mSpaceId;

    @SerializedName("name")
    private String mName;

    @SerializedName("org_id")
    private int mOrgId;

    @SerializedName("type")
    private String mType;

    public SpaceDTO() {
    }

    public int getSpaceId() {
        return mSpaceId;
    }

    public int getOrgId() {
        return mOrgId;
    }

    public String getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }
}
