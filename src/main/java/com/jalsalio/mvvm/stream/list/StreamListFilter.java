/*
 * Parcelable description of which stream a list shows, either global or one space, with an id and
 * a label. The fields are written and read in the same order, type then id then label, with the
 * enum carried as a Serializable.
 */
package com.jalsalio.mvvm.stream.list;

import android.os.Parcel;
import android.os.Parcelable;

public class StreamListFilter implements Parcelable {

  public enum FilterType {
    STREAM_GLOBAL,
    STREAM_SPACE
  }

  public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

    @Override
    public StreamListFilter createFromParcel(Parcel in) {
      return new StreamListFilter(in);
    }

    @Override
    public StreamListFilter[] newArray(int size) {
      return new StreamListFilter[size];
    }
  };


  private long id;
  private String label;
  private FilterType type;

  public StreamListFilter(FilterType mode, long id, String label) {
    type = mode;
    this.id = id;
    this.label = label;
  }

  public StreamListFilter(Parcel in) {
    readFromParcel(in);
  }

  private void readFromParcel(Parcel in) {
    // Must mirror the order in writeToParcel; reading out of order shifts every field that
    // follows.
    type = (FilterType) in.readSerializable();
    id = in.readLong();
    label = in.readString();
  }

  public long getId() {
    return id;
  }


  public String getLabel() {
    return label;
  }

  public FilterType getType() {
    return type;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("{")
        .append("name=").append(type.name())
        .append(type == FilterType.STREAM_SPACE ? ", id=" + id : "")
        .append("}");
    return builder.toString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeSerializable(type);
    dest.writeLong(id);
    dest.writeString(label);
  }
}
