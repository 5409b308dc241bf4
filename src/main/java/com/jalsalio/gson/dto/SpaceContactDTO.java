/*
 * Represents a space contact that Gson builds from the "profile_id", "avatar", "name" and "type"
 * keys, and that reference search lists show, sort, select and parcel. Selection, removability and
 * relevance rank do not come from those keys; they are set through the setters or restored from a
 * Parcel. compareTo puts selected contacts first and then orders by name. equals matches on
 * profile id alone. writeToParcel and readFromParcel share one field order for the CREATOR round
 * trip.
 */
package com.jalsalio.gson.dto;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jalsalio.pojos.IReferenceSearch;
import com.jalsalio.pojos.IReferenceSearchContentDTO;

public class SpaceContactDTO implements IReferenceSearchContentDTO {
	
	@SerializedName("profile_id")
	private int mProfileId;
	
	/**
	 * The "avatar" value is parsed as an int and returned by getIconId.
	 */
	@SerializedName("avatar")
	private int mAvatarId;
	
	@SerializedName("name")
	protected String mName;
	
	@SerializedName("type")
	protected String mType;
	
	protected boolean mSelected;
	
	/**
	 * The initializer gives true for the no-argument and three-argument constructors; the Parcel
	 * constructor then overwrites it with the parceled flag.
	 */
	protected boolean mRemoveableFromSelectedList = true;
	
	protected int mRelevanceRank;
	
	public SpaceContactDTO() {
		this.mRemoveableFromSelectedList = true;
	}
	
	public SpaceContactDTO(int profileId, int avatarId, String name) {
		this.mRemoveableFromSelectedList = true;
		this.mName = name;
		this.mProfileId = profileId;
		this.mAvatarId = avatarId;
	}
	
	public SpaceContactDTO(Parcel source) {
		readFromParcel(source);
	}
	
	@Override
	@SuppressLint("DefaultLocale")
	public int compareTo(IReferenceSearch another) {
		if (mSelected && !another.isSelected()) {
			return -1;
		} else if (!mSelected && another.isSelected()) {
			return 1;
		} else {
			// Ties lower-case both names with the default locale, which the lint suppression
			// accepts. For example, "Zoe" against "adam" compares "zoe" with "adam", which is
			// positive, so adam sorts first.
			return mName.toLowerCase().compareTo(another.getName(null).toLowerCase());
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof SpaceContactDTO) {
			SpaceContactDTO other = (SpaceContactDTO)o;
			// Only profile ids decide equality; name, avatar and selection are ignored.
			return this.mProfileId == other.mProfileId;
		}
		return false;
	}
	
	@Override
	public Bitmap getIconBitmap() {
		return null;
	}
	
	@Override
	public int getIconId() {
		return mAvatarId;
	}
	
	@Override
	public int getId() {
		return mProfileId;
	}
	
	@Override
	public String getName(Resources res) {
		return mName;
	}

	@Override
	public int getReferenceSearchType() {
		// Returns 0, the same type code as ReferenceSearchUndefinedDTO, whereas ItemDTO returns 6.
		return 0;
	}
	
	@Override
	public int getRelevanceRank() {
		return mRelevanceRank;
	}
	
	@Override
	public boolean getRemovableFromSelectedList() {
		return mRemoveableFromSelectedList;
	}
	
	public String getType() {
		return mType;
	}
	
	@Override
	public boolean isSelected() {
		return mSelected;
	}

	public void readFromParcel(Parcel source) {
		// The order must match writeToParcel: rank, name, avatar id, profile id, type, then both
		// flags as one two-element array.
		this.mRelevanceRank = source.readInt();
		this.mName = source.readString();
		this.mAvatarId = source.readInt();
		this.mProfileId = source.readInt();
		this.mType = source.readString();
		boolean[] booleans = new boolean[2];
		source.readBooleanArray(booleans);
		this.mSelected = booleans[0];
		this.mRemoveableFromSelectedList = booleans[1];
	}
	
	@Override
	public void setRelevanceRank(int relevanceRank) {
		this.mRelevanceRank = relevanceRank;
		
	}
	
	@Override
	public void setRemovableFromSelectedList(boolean removableFromSelectedList) {
		this.mRemoveableFromSelectedList = removableFromSelectedList;
	}
	
	@Override
	public void setSelected(boolean selected) {
		this.mSelected = selected;
	}

	@Override
	public String toString() {
		return "";
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mRelevanceRank);
		dest.writeString(mName);
		dest.writeInt(mAvatarId);
		dest.writeInt(mProfileId);
		dest.writeString(mType);
		// Index 0 carries selection and index 1 removability, matching how readFromParcel unpacks
		// them.
		boolean[] booleans = new boolean[] { mSelected, mRemoveableFromSelectedList };
		dest.writeBooleanArray(booleans);
	}

	public static final Parcelable.Creator<SpaceContactDTO> CREATOR =
		new Parcelable.Creator<SpaceContactDTO>() {
			public SpaceContactDTO createFromParcel(Parcel source) {
				return new SpaceContactDTO(source);
			}
            
			public SpaceContactDTO[] newArray(int size) {
				return new SpaceContactDTO[size];
			}
	};
}
