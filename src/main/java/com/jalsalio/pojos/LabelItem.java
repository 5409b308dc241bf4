/*
 * Holds a label's fields and can travel in a Parcel.
 */
package com.jalsalio.pojos;

import android.os.Parcel;
import android.os.Parcelable;

public class LabelItem implements Parcelable {

	/**
	 * Lets the platform rebuild instances and typed arrays from a Parcel.
	 */
	public static final Parcelable.Creator<LabelItem> CREATOR = new Parcelable.Creator<LabelItem>() {

		@Override
		public LabelItem createFromParcel(Parcel source) {
			return new LabelItem(source);
		}

		@Override
		public LabelItem[] newArray(int size) {
			return new LabelItem[size];
		}
	};

	public int id;
	public int position;
	public int userId;
	public String label;
	public String color;
	public String avatar;

	public LabelItem() {
	}

	/**
	 * Reads in the order writeToParcel writes: three ints, then three strings. Adding a field
	 * means changing both methods in the same position.
	 */
	public LabelItem(Parcel source) {
		id = source.readInt();
		position = source.readInt();
		userId = source.readInt();
		label = source.readString();
		color = source.readString();
		avatar = source.readString();
	}

	/**
	 * No file descriptors are written, so there are no special contents to report.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(position);
		dest.writeInt(userId);
		dest.writeString(label);
		dest.writeString(color);
		dest.writeString(avatar);
	}
}
