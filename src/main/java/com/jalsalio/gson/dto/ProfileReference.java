/*
 * Holds one profile hit from a reference search. Gson fills avatar, profile id, name and type from
 * JSON, while relevance rank, selection and the removable flag are local state changed through
 * setters. Instances cross Android components as Parcelables: writeToParcel and readFromParcel
 * share one field order, and CREATOR rebuilds an entry through the Parcel constructor. compareTo
 * puts selected entries first and then orders by name, while equals looks only at the profile id.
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
 * Class used for deserialization of reference search for profile. See
 * {@link ReferenceSearchGroup} .
 * 
 */
public class ProfileReference implements IReferenceSearchContentDTO {

  /**
   * Needed by the Parcelable contract; it hands the parcel to the Parcel constructor, so
   * unparceling always goes through readFromParcel.
   */
  public static final Parcelable.Creator<ProfileReference> CREATOR = new Parcelable.Creator<ProfileReference>() {
    @Override
    public ProfileReference createFromParcel(Parcel source) {
      return new ProfileReference(source);
    }

    @Override
    public ProfileReference[] newArray(int size) {
      return new ProfileReference[size];
    }
  };

  @SerializedName("avatar")
  private int mAvatarId;

  @SerializedName("profile_id")
  private int mProfileId;

  protected int mRelevanceRank;

  protected boolean mSelected;

  /**
   * Starts as true, so an entry built by Gson through the no-argument constructor, or by the other
   * constructors, is removable until a setter clears it.
   */
  protected boolean mRemoveableFromSelectedList = true;

  @SerializedName("name")
  protected String mName;

  @SerializedName("type")
  protected String mType;

  public ProfileReference() {
  }

  /**
   * Selected entries sort before unselected ones, then by case-insensitive name. A null name sorts
   * as an empty string; the other entry's name is read with null Resources.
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
    if (otherName == null) {
      otherName = "";
    }
    // Example: an unselected "bob" against an unselected "Alice" compares "bob" with "alice",
    // which is positive, so Alice sorts first.
    return name.toLowerCase().compareTo(
        otherName.toLowerCase());
  }

  public ProfileReference(int profileId, int avatarId, String name) {
    mName = name;
    mProfileId = profileId;
    mAvatarId = avatarId;
  }

  public ProfileReference(Parcel source) {
    readFromParcel(source);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    // Only the profile id decides equality; name, avatar, type, rank and selection are ignored, so
    // two entries with the same id but different names are equal.
    if (!(o instanceof ProfileReference))
      return false;

    ProfileReference other = (ProfileReference) o;
    return mProfileId == other.mProfileId;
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
  public String getName(Resources appResources) {
    return mName;
  }

  @Override
  public int getReferenceSearchType() {
    // Type code 0, the same code the placeholder content returns; spaces return 2 and users 1.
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

  /**
   * Must read in exactly the order writeToParcel writes: rank, name, avatar, profile id, type,
   * then the flags. Changing one method without the other shifts every later field.
   */
  public void readFromParcel(Parcel in) {
    mRelevanceRank = in.readInt();
    mName = in.readString();
    mAvatarId = in.readInt();
    mProfileId = in.readInt();
    mType = in.readString();
    // A two-element array matching the pair writeToParcel writes, with the selected flag first and
    // the removable flag second.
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
    // Returns an empty string, not the name, so logging an entry shows nothing about it.
    return "";
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(mRelevanceRank);
    dest.writeString(mName);
    dest.writeInt(mAvatarId);
    dest.writeInt(mProfileId);
    dest.writeString(mType);
    dest.writeBooleanArray(new boolean[] {
        mSelected, mRemoveableFromSelectedList
    });
  }
}
