/*
 * Holds an app's configuration as Gson reads it from the annotated keys: the edit and create
 * flags, name, icon id, item name and type. It can also be written to an Android Parcel and
 * rebuilt from one. writeToParcel and readFromParcel must keep the same order: both flags as one
 * two-element boolean array, then the name, item name and type strings, then the icon id.
 */
package com.jalsalio.gson.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AppConfig implements Parcelable {

	public static final Parcelable.Creator<AppConfig> CREATOR = new Parcelable.Creator<AppConfig>() {
		@Override
		public AppConfig createFromParcel(final Parcel parcel) {
			return new AppConfig(parcel);
		}

		@Override
		public AppConfig[] newArray(final int size) {
			return new AppConfig[size];
		}
	};

	@SerializedName("allow_edit")
	private boolean mAllowEdit;

	@SerializedName("allow_create")
	private boolean mAllowCreate;

	@SerializedName("name")
	private String mName;

	@SerializedName("icon_id")
	private int mIconId;

	@SerializedName("item_name")
	private String mItemName;

	@SerializedName("type")
	private String mType;

	public AppConfig() {
	}

	/**
	 * Fills the fields from a parcel; CREATOR uses it, and so does AppInfo's parcel reader to read
	 * a nested config.
	 */
	public AppConfig(final Parcel parcel) {
		readFromParcel(parcel);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Returns the same field as getName.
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

	/**
	 * Reads in exactly the order writeToParcel writes; swapping any two reads would put values
	 * into the wrong fields.
	 */
	public void readFromParcel(final Parcel parcel) {
		// Size 2 matches the two flags that writeToParcel packs into one array.
		final boolean[] allowEditCreateArray = new boolean[2];
		parcel.readBooleanArray(allowEditCreateArray);
		mAllowEdit = allowEditCreateArray[0];
		mAllowCreate = allowEditCreateArray[1];
		mName = parcel.readString();
		mItemName = parcel.readString();
		mType = parcel.readString();
		mIconId = parcel.readInt();
	}

	@Override
	public void writeToParcel(final Parcel parcel, final int flags) {
		final boolean[] allowEditCreateArray = new boolean[2];
		allowEditCreateArray[0] = mAllowEdit;
		allowEditCreateArray[1] = mAllowCreate;
		parcel.writeBooleanArray(allowEditCreateArray);
		parcel.writeString(mName);
		parcel.writeString(mItemName);
		parcel.writeString(mType);
		parcel.writeInt(mIconId);
	}
}
