package com.jalsalio.pojos;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Holds an activity result, tagged with a field id, until it can be delivered.
 */
public class PendingActivityResult implements Parcelable, Serializable {
 
  private static final long serialVersionUID = 1412790616266395523L;
  /**
   * Not static, so Android's lookup of a static CREATOR field will not find it; transient keeps it
   * out of Java serialization.
   */
  public transient Parcelable.Creator<PendingActivityResult>  CREATOR =
      new Parcelable.Creator<PendingActivityResult>() {
    @Override
    public PendingActivityResult createFromParcel(Parcel source) {
      // Mirrors writeToParcel, which writes the whole object as one Serializable.
      return (PendingActivityResult) source.readSerializable();
    }
    @Override
    public PendingActivityResult[] newArray(int size) {
      return new PendingActivityResult[size];
    }
  };
  
  public int fieldId;
  public int requestCode;
  public int resultCode;
  public Intent data;

  public PendingActivityResult(int fieldId, int requestCode, int resultCode, Intent data) {
    this.fieldId = fieldId;
    this.requestCode = requestCode;
    this.resultCode = resultCode;
    this.data = data;
  }
  
  @Override
  public int describeContents() {
    return 0;
  }
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Java serialization of this object also serializes data, so the Intent must be serializable
    // at that point.
    dest.writeSerializable(this);
  }
  
}
