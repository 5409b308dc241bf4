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
   * Static, so Android's lookup of a static CREATOR field finds it; transient keeps it
   * out of Java serialization.
   */
  public static final transient Parcelable.Creator<PendingActivityResult>  CREATOR =
      new Parcelable.Creator<PendingActivityResult>() {
    @Override
    public PendingActivityResult createFromParcel(Parcel source) {
      // Mirrors writeToParcel, which writes each field in order.
      int fieldId = source.readInt();
      int requestCode = source.readInt();
      int resultCode = source.readInt();
      Intent data = source.readParcelable(Intent.class.getClassLoader());
      return new PendingActivityResult(fieldId, requestCode, resultCode, data);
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
    // Each field is written in order; the Intent is written as a Parcelable.
    dest.writeInt(fieldId);
    dest.writeInt(requestCode);
    dest.writeInt(resultCode);
    dest.writeParcelable(data, flags);
  }
  
}
