/*
 * Record of a file being uploaded, passed between Android components by Java-serializing the whole
 * object into a parcel.
 */
package com.jalsalio.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class UploadingFile implements Parcelable, Serializable {

  private static final long serialVersionUID = 7496872667307691710L;
  public static final Parcelable.Creator<UploadingFile> CREATOR = new Parcelable.Creator<UploadingFile>() {
    @Override
    public UploadingFile createFromParcel(Parcel source) {
      // Reads back the object writeToParcel serialized; every non-transient field, public ones
      // included, comes back with its value.
      return (UploadingFile) source.readSerializable();
    }

    @Override
    public UploadingFile[] newArray(int size) {
      return new UploadingFile[size];
    }
  };

  public String mFileNameAndPath;
  public int mFileType;
  public int mFileId;
  public String thumbnailUrl;
  public String fileName;
  public String hostedBy;
  public boolean failed;

  public UploadingFile(String fileNameAndPath) {
    mFileNameAndPath = fileNameAndPath;
    // A new upload starts with file id 0 and failed false.
    mFileId = 0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeSerializable(this);
  }
}
