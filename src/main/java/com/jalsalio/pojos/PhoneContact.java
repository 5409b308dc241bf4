/*
 * Phone-book contact entry that can be ranked, selected and sorted in a search list, and carried
 * across Android parcels. Identity rests on the contact id alone, while ordering puts selected
 * contacts first and then sorts by name ignoring case. writeToParcel and readFromParcel must keep
 * the same field order, with an optional avatar bitmap appended last.
 */
package com.jalsalio.pojos;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class PhoneContact implements IReferenceSearchEmailContact {

  //****************************
  // CLASS PARCELABLE METHODS
  //****************************

  public static final Parcelable.Creator<PhoneContact> CREATOR = new Parcelable.Creator<PhoneContact>() {
    @Override
    public PhoneContact createFromParcel(Parcel source) {
      // Rebuilds the contact through the parcel constructor, which reads fields in the order
      // writeToParcel writes them.
      return new PhoneContact(source);
    }
    @Override
    public PhoneContact[] newArray(int size) {
      return new PhoneContact[size];
    }
  };

  //****************************
  // INSTANCE MEMBERS
  //****************************  

  private Bitmap mAvatarBitmap;
  private int mRelevanceRank;
  private boolean mSelected;
  private int mContactId;
  private int mTimesContacted;
  private String mName;
  private String mEmail;
  /**
   * Starts true for new contacts; here only readFromParcel changes it, and it travels through the
   * parcel in the boolean array.
   */
  private boolean mRemovableFromSelectedList = true;
  
  //****************************
  // CONSTRUCTOR
  //****************************  

  public PhoneContact(int contactId, int timesContacted) {
    mContactId = contactId;
    mTimesContacted = timesContacted;
    // Name and email start empty rather than null, so compareTo can call toLowerCase on a freshly
    // built contact.
    mName = "";
    mEmail = "";
  }
  
  public PhoneContact(Parcel source) {
    readFromParcel(source);
  }
  
  //****************************
  // PUBLIC METHODS
  //****************************
  
  @SuppressLint("DefaultLocale")
  @Override
  public int compareTo(IReferenceSearch another) {
    // Selected contacts sort ahead of unselected ones whatever their names; two contacts with the
    // same selection fall through to the name comparison.
    if (mSelected && !another.isSelected()) {
      return -1;
    }
    
    if (!mSelected && another.isSelected()) {
      return 1;
    }
    
    // Case-insensitive name order, passing null resources to the other entry; e.g. both
    // unselected, "alice" against "Bob" compares "alice" with "bob" and returns a negative value.
    // Both names must be non-null.
    return mName.toLowerCase().compareTo(another.getName(null).toLowerCase());
  }
  
  @Override
  public int describeContents() {
    return 0;
  }
  
  @Override
  public boolean equals(Object o) {
    if (o instanceof PhoneContact) {
      PhoneContact other = (PhoneContact) o;
      // Equality uses only the contact id, matching hashCode, so two entries with different names
      // but the same id are equal.
      if (mContactId == other.mContactId) {
        return true;
      }
    }
    return false;
  }

  @Override
  public int hashCode() {
    return mContactId;
  }
  
  //****************************
  // GETTERS/SETTERS
  //****************************

  public int getContactId() {
    return mContactId;
  }
  
  @Override
  public String getEmail() {
    return mEmail;
  }

  @Override
  public Bitmap getIconBitmap() {
    return mAvatarBitmap;
  }

  @Override
  public int getIconId() {
    return 0;
  }

  @Override
  public String getName(Resources res) {
    return mName;
  }

  @Override
  public int getReferenceSearchType() {
    return 3;
  }

  @Override
  public int getRelevanceRank() {
    return mRelevanceRank;
  }

  public int getTimesContacted() {
    return mTimesContacted;
  }
  
  @Override
  public boolean isSelected() {
    return mSelected;
  }

  public void readFromParcel(Parcel source) {
    mRelevanceRank = source.readInt();
    mContactId = source.readInt();
    mTimesContacted = source.readInt();
    mName = source.readString();
    mEmail = source.readString();
    // The array length must match the three booleans writeToParcel writes: selected, removable,
    // and whether a bitmap follows.
    boolean[] booleans = new boolean[3];
    source.readBooleanArray(booleans);
    mSelected = booleans[0];
    mRemovableFromSelectedList = booleans[1];
    // A bitmap is read only when the writer flagged one; otherwise the avatar field is left
    // unchanged.
    if (booleans[2]) {
      mAvatarBitmap = Bitmap.CREATOR.createFromParcel(source);
    }
  }
  
  @Override
  public void setSelected(boolean selected) {
    mSelected = selected;
  }

  public void setAvatarBitmap(Bitmap avatarBitmap) {
    mAvatarBitmap = avatarBitmap;
  }

  public void setEmail(String email) {
    mEmail = email;
  }
  
  public void setName(String name) {
    mName = name;
  }
  
  @Override
  public void setRelevanceRank(int rank) {
    mRelevanceRank = rank;
  }

  @Override
  public String toString() {
    return "";
  }
  
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(mRelevanceRank);
    dest.writeInt(mContactId);
    dest.writeInt(mTimesContacted);
    dest.writeString(mName);
    dest.writeString(mEmail);
    boolean[] booleans = new boolean[3];
    booleans[0] = mSelected;
    booleans[1] = mRemovableFromSelectedList;
    // Records whether a bitmap is appended, so the reader knows whether to read one.
    booleans[2] = mAvatarBitmap != null;
    dest.writeBooleanArray(booleans);
    if (mAvatarBitmap != null) {
      mAvatarBitmap.writeToParcel(dest, flags);
    }
  }
}
