/*
 * Carries a configuration record that Gson fills from the JSON keys in the annotations and that
 * Android can pass between components as a Parcelable. writeToParcel and readFromParcel must
 * handle the fields in the same order: the two flags as one boolean array, then the name, item
 * name and type as strings, then the icon id as an int. The public CREATOR builds each instance
 * through the Parcel constructor, which hands the parcel to readFromParcel.
 */
package com.jalsalio.gson.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ConfigDTO implements Parcelable {

    @SerializedName("allow_edit")
    private boolean mAllowEdit;

    @SerializedName("allow_create")
    private boolean mAllowCreate;

    @SerializedName("name")
    private String mName;

    @SerializedName("item_name")
    private String mItemName;

    @SerializedName("type")
    private String mType;

    @SerializedName("icon_id")
    private int mIconId;

    public ConfigDTO() {

    }

    public ConfigDTO(Parcel source) {
        readFromParcel(source);
    }

    /**
     * Returns the same mName field as getName, so both read the "name" key.
     */
    public String getAppName() {
        return mName;
    }

    public int getIconId() {
        return mIconId;
    }

    public String getItemName() {
        return mItemName;
    }

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }

    public boolean isAllowCreate() {
        return mAllowCreate;
    }

    public boolean isAllowEdit() {
        return mAllowEdit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Packing both flags into one array lets readFromParcel take them back in a single call;
        // index 0 holds the edit flag and index 1 the create flag.
        boolean[] booleans = new boolean[]{mAllowEdit, mAllowCreate};
        dest.writeBooleanArray(booleans);
        dest.writeString(mName);
        dest.writeString(mItemName);
        dest.writeString(mType);
        dest.writeInt(mIconId);
    }

    public static final Parcelable.Creator<ConfigDTO> CREATOR = new Parcelable.Creator<ConfigDTO>() {
        public ConfigDTO createFromParcel(Parcel source) {
            return new ConfigDTO(source);
        }

        public ConfigDTO[] newArray(int size) {
            return new ConfigDTO[size];
        }
    };

    public void readFromParcel(Parcel source) {
        // The array length of 2 matches the two-element array written by writeToParcel.
        boolean[] booleans = new boolean[2];
        source.readBooleanArray(booleans);
        mAllowEdit = booleans[0];
        mAllowCreate = booleans[1];
        mName = source.readString();
        mItemName = source.readString();
        mType = source.readString();
        mIconId = source.readInt();
    }
}
