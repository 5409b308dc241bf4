/*
 * Holds one workspace hit from a reference search. Gson fills name, organization, org id, member
 * count, type and space id, while rank, selection and the removable flag are local state.
 * Parceling carries every field except the nested organization object, so an entry rebuilt from a
 * parcel keeps its org id but has no organization. Entries order selected first and then by name,
 * and they are equal when their space ids match, with hashCode returning that id.
 */
package com.jalsalio.gson.dto;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jalsalio.R;
import com.jalsalio.pojos.IReferenceSearch;
import com.jalsalio.pojos.IReferenceSearchContentDTO;

/**
 * Class used for deserialization of reference search for workspace. See
 * {@link ReferenceSearchGroup} .
 * 
 */
public class SpaceReference implements IReferenceSearchContentDTO {

	/**
	 * Required by Parcelable; it rebuilds an entry through the Parcel constructor, which calls
	 * readFromParcel.
	 */
	public static final Parcelable.Creator<SpaceReference> CREATOR = new Parcelable.Creator<SpaceReference>() {
		@Override
		public SpaceReference createFromParcel(Parcel source) {
			return new SpaceReference(source);
		}

		@Override
		public SpaceReference[] newArray(int size) {
			return new SpaceReference[size];
		}
	};

	@SerializedName("member_count")
	private int mMemberCount;

	@SerializedName("name")
	protected String mName;

	@SerializedName("org")
	private OrganizationInfo mOrg;

	@SerializedName("org_id")
	private int mOrgId;

	protected int mRelevanceRank;

	protected boolean mSelected;

	/**
	 * Starts as true, so newly built or deserialized spaces are removable until
	 * setRemovableFromSelectedList(false) is called.
	 */
	protected boolean mRemoveableFromSelectedList = true;

	@SerializedName("type")
	protected String mType;

	@SerializedName("space_id")
	private int mSpaceId;

	public SpaceReference() {
	}

	public String getName() {
		return mName;
	}

	/**
	 * Selected entries sort first, then by case-insensitive name. A null name on either side
	 * sorts as an empty name.
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public int compareTo(IReferenceSearch another) {
		if (mSelected && !another.isSelected()) {
			return -1;
		}

		if (!mSelected && another.isSelected()) {
			return 1;
		}

		String name = mName == null ? "" : mName;
		String otherName = another.getName(null);
		// Example: unselected "Sales" against unselected "design" compares "sales" with "design",
		// which is positive, so design sorts first.
		return name.toLowerCase().compareTo(
				otherName == null ? "" : otherName.toLowerCase());
	}

	@Override
	public String getName(Resources appResources) {
		return mName;
	}

	public SpaceReference(Parcel source) {
		readFromParcel(source);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Equality uses only the space id.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SpaceReference))
			return false;

		SpaceReference other = (SpaceReference) o;
		return mSpaceId == other.mSpaceId;
	}

	@Override
	public int hashCode() {
		// Returns the space id, so spaces that are equal under equals share a hash code.
		return mSpaceId;
	}

	@Override
	public Bitmap getIconBitmap() {
		return null;
	}

	@Override
	public int getIconId() {
		// Every space shows the same bundled workspace drawable instead of an avatar from the
		// JSON.
		return R.drawable.workspaceicon;
	}

	@Override
	public int getId() {
		return mSpaceId;
	}

	public int getMemberCount() {
		return mMemberCount;
	}

	public String getOrgName() {
		// Returns null when no org object was deserialized, which is always the case for an entry
		// rebuilt from a parcel.
		return mOrg != null ? mOrg.getName() : null;
	}

	@Override
	public int getReferenceSearchType() {
		// Type code 2 marks a space; users return 1 and profiles 0.
		return 2;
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

	/**
	 * Reads in the same order writeToParcel writes: rank, name, space id, org id, member count,
	 * type, then the flags. Both methods must change together.
	 */
	public void readFromParcel(Parcel in) {
		mRelevanceRank = in.readInt();
		mName = in.readString();
		mSpaceId = in.readInt();
		mOrgId = in.readInt();
		mMemberCount = in.readInt();
		mType = in.readString();
		// The first element is the selected flag and the second is the removable flag, matching
		// the array written by writeToParcel.
		boolean[] boolArray = new boolean[2];
		in.readBooleanArray(boolArray);
		mSelected = boolArray[0];
		mRemoveableFromSelectedList = boolArray[1];
	}

	@Override
	public void setRelevanceRank(int relevanceRank) {
		mRelevanceRank = relevanceRank;
	}

	@Override
	public void setRemovableFromSelectedList(boolean removeable) {
		mRemoveableFromSelectedList = removeable;
	}

	@Override
	public void setSelected(boolean selected) {
		mSelected = selected;
	}

	@Override
	public String toString() {
		return "";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mRelevanceRank);
		dest.writeString(mName);
		dest.writeInt(mSpaceId);
		dest.writeInt(mOrgId);
		dest.writeInt(mMemberCount);
		dest.writeString(mType);
		dest.writeBooleanArray(new boolean[] { mSelected,
				mRemoveableFromSelectedList });
	}
}
