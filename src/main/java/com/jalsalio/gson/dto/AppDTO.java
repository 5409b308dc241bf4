/*
 * Holds an app as Gson reads it from the app_id, icon, rights, config and space keys, and can pass
 * through a Parcel together with a selected flag that the screens set. writeToParcel and the
 * Parcel constructor must keep the same order: id, icon, rights as a string list, selected as 1 or
 * 0, config, then space.
 */
package com.jalsalio.gson.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppDTO implements Parcelable {

	public static final Parcelable.Creator<AppDTO> CREATOR = new Parcelable.Creator<AppDTO>() {
		@Override
		public AppDTO createFromParcel(final Parcel parcel) {
			return new AppDTO(parcel);
		}

		@Override
		public AppDTO[] newArray(final int size) {
			return new AppDTO[size];
		}
	};

	@SerializedName("app_id")
	private int mAppId;

	@SerializedName("icon")
	private String mIconName;

	@SerializedName("rights")
	private Set<String> mRights;

	@SerializedName("config")
	private ConfigDTO mConfig;

	@SerializedName("space")
	private SpaceDTO mSpace;

	private boolean mSelected;

	public AppDTO() {
	}

	public AppDTO(final Parcel parcel) {
		mAppId = parcel.readInt();
		mIconName = parcel.readString();
		// Rights are read as a list and turned back into a set. A null set was written as an empty
		// list, so it comes back empty, not null.
		List<String> rights = new ArrayList<String>();
		parcel.readStringList(rights);
		mRights = new HashSet<String>(rights);
		mSelected = parcel.readInt() == 1;
		// The class loaders let Parcel find each nested type's CREATOR. A null written in this
		// slot reads back as null.
		mConfig = parcel.readParcelable(ConfigDTO.class.getClassLoader());
		mSpace = parcel.readParcelable(SpaceDTO.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getAppId() {
		return mAppId;
	}

	public String getAppName() {
		// Null when no config was read.
		return mConfig != null ? mConfig.getAppName() : null;
	}

	public ConfigDTO getConfig() {
		return mConfig;
	}

	public String getIconName() {
		return mIconName;
	}

	public Set<String> getRights() {
		return mRights != null ? mRights : new HashSet<String>();
	}

	public SpaceDTO getSpace() {
		return mSpace;
	}

	public boolean isSelected() {
		return mSelected;
	}

	public void setSelected(boolean selected) {
		mSelected = selected;
	}

	@Override
	public void writeToParcel(final Parcel parcel, final int flags) {
		parcel.writeInt(mAppId);
		parcel.writeString(mIconName);
		parcel.writeStringList(new ArrayList<String>(getRights()));
		parcel.writeInt(mSelected ? 1 : 0);
		parcel.writeParcelable(mConfig, flags);
		parcel.writeParcelable(mSpace, flags);
	}
}
