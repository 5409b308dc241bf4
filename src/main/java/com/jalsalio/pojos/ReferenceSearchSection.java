/*
 * Section header entry for a reference search list, which sorts among result entries so that each
 * header lands right before the results of its own group. The section type, 0 to 4, fixes both the
 * header label and that group order, and is the only value parceled or compared for equality.
 */
package com.jalsalio.pojos;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.jalsalio.R;
import com.jalsalio.gson.dto.SpaceContactDTO;
import com.jalsalio.gson.dto.SpaceDTO;
import com.jalsalio.gson.dto.UserDTO;

public class ReferenceSearchSection implements IReferenceSearch {
  
  //****************************
  // CLASS PARCELABLE METHODS
  //****************************
    
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The section type is the whole parceled state, read back by readFromParcel.
    dest.writeInt(mSectionType);
  }

  public static final Parcelable.Creator<ReferenceSearchSection> CREATOR = new Parcelable.Creator<ReferenceSearchSection>() {
    @Override
    public ReferenceSearchSection createFromParcel(Parcel source) {
      return new ReferenceSearchSection(source);
    }
    @Override
    public ReferenceSearchSection[] newArray(int size) {
      return new ReferenceSearchSection[size];
    }
  };
  
  //****************************
  // CLASS CONSTANTS
  //****************************  

  public static final int SECTION_TYPE_PEOPLE = 0;
  /**
   * The constant values give the order of the groups: people, space contacts, phone contacts,
   * spaces, then email.
   */
  public static final int SECTION_TYPE_SPACE_CONTACT = 1;
  public static final int SECTION_TYPE_PHONE_CONTACT = 2;
  public static final int SECTION_TYPE_SPACE = 3;
  public static final int SECTION_TYPE_EMAIL = 4;

  //****************************
  // INSTANCE MEMBERS
  //****************************  

  private int mSectionType;

  //****************************
  // CONSTRUCTOR
  //****************************  

  public ReferenceSearchSection(int sectionType) {
    mSectionType = sectionType;
  }
  
  public ReferenceSearchSection(Parcel source) {
    readFromParcel(source);
  }
  
  //****************************
  // PUBLIC METHODS
  //****************************

  @Override
  public int compareTo(IReferenceSearch another) {
    // Two headers order by section type, e.g. phonebook (2) before space (3).
    if (another instanceof ReferenceSearchSection) {
      ReferenceSearchSection otherSection = (ReferenceSearchSection) another;
      if (mSectionType == otherSection.mSectionType) {
        return 0;
      } else if (mSectionType < otherSection.mSectionType) {
        return -1;
      } else {
        return 1;
      }
    } else if (another instanceof UserDTO) {
      // Each result type is matched to its own section number: a header whose type is higher sorts
      // after that result, one whose type is equal or lower sorts before it. E.g. the space header
      // (3) against a PhoneContact returns 1, while the phonebook header (2) returns -1 and so
      // precedes the phone contacts.
      if (mSectionType > ReferenceSearchSection.SECTION_TYPE_PEOPLE) { 
        return 1;
      } else {
        return -1;
      }
    } else if (another instanceof SpaceContactDTO) {
      if (mSectionType > ReferenceSearchSection.SECTION_TYPE_SPACE_CONTACT) { 
        return 1;
      } else {
        return -1;
      }
    } else if (another instanceof PhoneContact) {
      if (mSectionType > ReferenceSearchSection.SECTION_TYPE_PHONE_CONTACT) { 
        return 1;
      } else {
        return -1;
      }
    } else if (another instanceof SpaceDTO) {
      if (mSectionType > ReferenceSearchSection.SECTION_TYPE_SPACE) { 
        return 1;
      } else {
        return -1;
      }
    } else if (another instanceof EmailContact) {
      // Email is the last constant, so only a section type above 4 would sort after an email
      // contact.
      if (mSectionType > ReferenceSearchSection.SECTION_TYPE_EMAIL) {
        return 1;
      } else {
        return -1;
      }
    } else {
      // The people section sorts before everything else
      return mSectionType == SECTION_TYPE_PEOPLE ? -1 : 0;
    }
  }
  
  @Override
  public boolean equals(Object o) {
    // Equal when section types match; the header carries no other state.
    if (o instanceof ReferenceSearchSection) {
      ReferenceSearchSection other = (ReferenceSearchSection) o;
      if (mSectionType == other.mSectionType) {
        return true;
      }
    }
    return false;
  }
  
  //****************************
  // GETTERS/SETTERS
  //****************************
  
  @Override
  public Bitmap getIconBitmap() {
    return null;
  }

  @Override
  public int getIconId() {
    return 0;
  }

  @Override
  public String getName(Resources res) {
    // Null resources give an empty label instead of a lookup.
    if (res != null) {
      switch (mSectionType) {
      case SECTION_TYPE_PEOPLE:
        return res.getString(R.string.people);
      case SECTION_TYPE_SPACE_CONTACT:
        return res.getString(R.string.space_contacts);
      case SECTION_TYPE_PHONE_CONTACT:
        return res.getString(R.string.phonebook);
      case SECTION_TYPE_SPACE:
        return res.getString(R.string.space);
      default:
        // Email is the default label, so section type 4 and any value outside 0 to 3 both show it.
        return res.getString(R.string.email);
      }
    } else {
      return "";
    }
  }
  
  @Override
  public int getReferenceSearchType() {
    return 5;
  }

  @Override
  public int getRelevanceRank() {
    return 0;
  }

  public int getSectionType() {
    return mSectionType;
  }

  @Override
  public boolean isSelected() {
    return false;
  }

  public void readFromParcel(Parcel source) {
    mSectionType = source.readInt();
  }
  
  @Override
  public void setRelevanceRank(int rank) {
    // Intentionally left blank
  }

  @Override
  public void setSelected(boolean selected) {
    // Intentionally left blank
  }

  @Override
  public String toString() {
    return "";
  }
}
