/*
 * Describes an app as Gson reads it: status, name, icon, rights, ids, an optional space reference
 * and a nested AppConfig. It also keeps a selection flag that has no annotated key. Only the app
 * id, space id, status and config travel through a Parcel. The config is written inline after the
 * status and read back at the same spot by AppConfig's parcel constructor.
 */
package com.jalsalio.gson.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

public class AppInfo implements Parcelable {

	public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator<AppInfo>() {
		@Override
		public AppInfo createFromParcel(final Parcel parcel) {
			return new AppInfo(parcel);
		}

		@Override
		public AppInfo[] newArray(final int size) {
			return new AppInfo[size];
		}

	};

	@SerializedName("status")
	private String mStatus;

	@SerializedName("name")
	private String appName;

	@SerializedName("icon_id")
	private int iconId;

	@SerializedName("icon")
	private String iconName;

	@SerializedName("rights")
	private Set<String> mRights;

	@SerializedName("app_id")
	private int mAppId;

	@SerializedName("space_id")
	private int mSpaceId;

	/**
	 * May be null; ItemDeserializer checks it before reading the space name.
	 */
	@SerializedName("space")
	private SpaceReference mSpace;

	/**
	 * Has no annotation, so ReferenceJsonParser's naming policy maps it to "m_selected"; it is not
	 * written to a parcel.
	 */
	private boolean mSelected;

	@SerializedName("config")
	private AppConfig mConfig;

	public AppInfo() {
	}

	public AppInfo(Parcel parcel) {
		readFromParcel(parcel);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getAppId() {
		return mAppId;
	}

	public String getAppName() {
		return appName;
	}

	public AppConfig getConfig() {
		return mConfig;
	}

	public int getIconId() {
		return iconId;
	}

	public String getIconName() {
		return iconName;
	}

	public Set<String> getRights() {
		return mRights;
	}

	public SpaceReference getSpace() {
		return mSpace;
	}

	public int getSpaceId() {
		return mSpaceId;
	}

	public String getStatus() {
		return mStatus;
	}

	public boolean isSelected() {
		return mSelected;
	}

	/**
	 * After the parcel constructor, the name, icon, rights, space and selection keep their
	 * defaults of null, 0 or false.
	 */
	public void readFromParcel(final Parcel parcel) {
		mAppId = parcel.readInt();
		mSpaceId = parcel.readInt();
		mStatus = parcel.readString();
		// Reads the config right after the status, matching writeToParcel.
		mConfig = new AppConfig(parcel);
	}

	public void setSelected(boolean selected) {
		mSelected = selected;
	}

	@Override
	public void writeToParcel(final Parcel parcel, final int flags) {
		parcel.writeInt(mAppId);
		parcel.writeInt(mSpaceId);
		parcel.writeString(mStatus);
		// Requires a non-null config; the config writes its own fields inline into the same
		// parcel.
		mConfig.writeToParcel(parcel, flags);
	}
}
