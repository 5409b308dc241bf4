/*
 * Holds one user hit from a reference search. The group enum uses it for both member and profile
 * groups. Gson fills avatar, profile id, user id, name and type, while rank, selection and the
 * removable flag are local state. writeToParcel and readFromParcel share one field order, and
 * CREATOR rebuilds entries through the Parcel constructor. Users order selected first and then by
 * case-insensitive name, and they are equal when their user ids match, with hashCode returning
 * that id.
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

/**
 * Class used for deserialization of reference search for user. See
 * {@link ReferenceSearchGroup} .
 * 
 */
public class UserReference implements IReferenceSearchContentDTO {

	/**
	 * Required by Parcelable; it delegates to the Parcel constructor, so unparceling always goes
	 * through readFromParcel.
	 */
	public static final Parcelable.Creator<UserReference> CREATOR = new Parcelable.Creator<UserReference>() {
		@Override
		public UserReference createFromParcel(Parcel source) {
			return new UserReference(source);
		}

		@Override
		public UserReference[] newArray(int size) {
			return new UserReference[size];
		}
	};

	@SerializedName("avatar")
	private int mAvatarId;

	@SerializedName("profile_id")
	private int mProfileId;

	protected int mRelevanceRank;

	protected boolean mSelected;

	/**
	 * Defaults to true, so a user is removable from the selected list until a setter clears the
	 * flag.
	 */
	protected boolean mRemoveableFromSelectedList = true;

	@SerializedName("name")
	protected String mName;

	@SerializedName("type")
	protected String mType;

	@SerializedName("user_id")
	private int mUserId;

	public UserReference() {
	}

    @SuppressLint("DefaultLocale")
	@Override
	public int compareTo(IReferenceSearch another) {
		// Selection decides the order first: a selected user sorts before an unselected entry of
		// any reference type.
		if (mSelected && !another.isSelected()) {
			return -1;
		}

		if (!mSelected && another.isSelected()) {
			return 1;
		}

        // Both names must be non-null, since neither side is checked before toLowerCase. Example:
        // "eve" against "Dan" compares "eve" with "dan", which is positive, so Dan sorts first.
        return mName.toLowerCase().compareTo(
                another.getName(null).toLowerCase());
	}

	/**
	 * Sets only identity and display fields; rank stays 0, selected stays false and removable
	 * stays true.
	 */
	public UserReference(int userId, int profileId, int avatarId, String name) {
		mName = name;
		mUserId = userId;
		mProfileId = profileId;
		mAvatarId = avatarId;
	}

	public UserReference(Parcel source) {
		readFromParcel(source);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof UserReference))
			return false;

		UserReference other = (UserReference) o;
		// Only the user id decides equality, so the same user with a different profile id or name
		// is still equal.
		return mUserId == other.mUserId;
	}

	@Override
	public int hashCode() {
		// Returns the user id, matching equals.
		return mUserId;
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
		return mUserId;
	}

	@Override
	public String getName(Resources appResources) {
		return mName;
	}

	@Override
	public int getReferenceSearchType() {
		// Type code 1 marks a user; spaces return 2 and profiles 0.
		return 1;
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
	 * Reads in the order writeToParcel writes: rank, name, avatar, user id, profile id, type, then
	 * the flags. Reordering either method alone corrupts every later field.
	 */
	public void readFromParcel(Parcel in) {
		mRelevanceRank = in.readInt();
		mName = in.readString();
		mAvatarId = in.readInt();
		mUserId = in.readInt();
		mProfileId = in.readInt();
		mType = in.readString();
		// The two flags arrive as one array, with the selected flag first and the removable flag
		// second.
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
		dest.writeInt(mAvatarId);
		dest.writeInt(mUserId);
		dest.writeInt(mProfileId);
		dest.writeString(mType);
		dest.writeBooleanArray(new boolean[] { mSelected,
				mRemoveableFromSelectedList });
	}
}
