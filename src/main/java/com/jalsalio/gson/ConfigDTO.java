/*
 * Holds one configuration record that Gson fills by reflection through the no-argument
 * constructor, matching each private field to the JSON key in its annotation. The getters only
 * return those values, and getAppName and getName both read the same "name" key.
 */
package com.jalsalio.gson;

import com.google.gson.annotations.SerializedName;

public class ConfigDTO {

    @SerializedName("name")
    private String mName;

    @SerializedName("item_name")
    private String mItemName;

    @SerializedName("allow_edit")
    private boolean mAllowEdit;

    @SerializedName("allow_create")
    private boolean mAllowCreate;

    @SerializedName("icon_id")
    private int mIconId;

    @SerializedName("type")
    private String mType;

    public ConfigDTO() {
    }

    public String getAppName() {
        return mName;
    }

    public boolean isAllowEdit() {
        return mAllowEdit;
    }

    public boolean isAllowCreate() {
        return mAllowCreate;
    }

    public String getName() {
        return mName;
    }

    public String getItemName() {
        return mItemName;
    }

    public String getType() {
        return mType;
    }

    public int getIconId() {
        return mIconId;
    }
}
