/*
 * Action entry shown in a reference search list, identified by a button type that picks its label,
 * and sorted after every entry that is not another button. Only the button type crosses a parcel;
 * the typed text stays behind, so a button rebuilt from a parcel has null typed text.
 */
package com.jalsalio.pojos;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.jalsalio.R;

public class ReferenceSearchButton implements IReferenceSearch {
  
  //****************************
  // CLASS PARCELABLE METHODS
  //****************************
    
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Only the button type is written; readFromParcel reads that single int back.
    dest.writeInt(mButtonType);
  }

  public static final Parcelable.Creator<ReferenceSearchButton> CREATOR = new Parcelable.Creator<ReferenceSearchButton>() {
    @Override
    public ReferenceSearchButton createFromParcel(Parcel source) {
      return new ReferenceSearchButton(source);
    }
    @Override
    public ReferenceSearchButton[] newArray(int size) {
      return new ReferenceSearchButton[size];
    }
  };
  
  //****************************
  // CLASS CONSTANTS
  //****************************  

  public static final int BUTTON_TYPE_CREATE_CONTACT = 0;
  public static final int BUTTON_TYPE_ADD_ITEM = 1;

  //****************************
  // INSTANCE MEMBERS
  //****************************  

  private int mButtonType;
  /**
   * Text the user had typed when the button was built; it is not parceled.
   */
  private String mTypedText;

  //****************************
  // CONSTRUCTOR
  //****************************  

  public ReferenceSearchButton(int buttonType, String typedText) {
    mButtonType = buttonType;
    mTypedText = typedText;
  }
  
  public ReferenceSearchButton(Parcel source) {
    readFromParcel(source);
  }
  
  //****************************
  // PUBLIC METHODS
  //****************************

  @Override
  public int compareTo(IReferenceSearch another) {
    // Two buttons order by button type, so a create-contact button (0) sorts before an add-item
    // button (1).
    if (another instanceof ReferenceSearchButton) {
      ReferenceSearchButton otherSection = (ReferenceSearchButton) another;
      if (mButtonType == otherSection.mButtonType) {
        return 0;
      } else if (mButtonType < otherSection.mButtonType) {
        return -1;
      } else {
        return 1;
      }
    } else {
      // Against any other kind of entry a button returns 1, placing it after that entry.
      return 1;
    }
  }
  
  @Override
  public boolean equals(Object o) {
    if (o instanceof ReferenceSearchButton) {
      ReferenceSearchButton other = (ReferenceSearchButton) o;
      // Equality depends on the button type alone; typed text is ignored.
      if (mButtonType == other.mButtonType) {
        return true;
      }
    }
    return false;
  }
  
  //****************************
  // GETTERS/SETTERS
  //****************************
  
  public int getButtonType() {
    return mButtonType;
  }
  
  @Override
  public Bitmap getIconBitmap() {
    return null;
  }

  @Override
  public int getIconId() {
    return R.drawable.add_green;
  }

  @Override
  public String getName(Resources res) {
    // With null resources no string lookup is possible, so an empty label is returned.
    if (res != null) {
      switch (mButtonType) {
      // Add-item gets its own label; create-contact and any other type value fall to the default
      // create-contact label.
      case BUTTON_TYPE_ADD_ITEM:
        return res.getString(R.string.create_new_item);
      default:
        return res.getString(R.string.create_contact);
      }
    } else {
      return "";
    }
  }
  
  @Override
  public int getReferenceSearchType() {
    return 7;
  }

  @Override
  public int getRelevanceRank() {
    return 0;
  }

  public String getTypedText() {
    return mTypedText;
  }
  
  @Override
  public boolean isSelected() {
    return false;
  }

  public void readFromParcel(Parcel source) {
    mButtonType = source.readInt();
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
