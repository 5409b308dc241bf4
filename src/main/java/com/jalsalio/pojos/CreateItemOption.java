/*
 * An action entry in reference-search results that offers to create a contact or an item, drawn
 * with the add_green icon and titled by type. As the receiver of compareTo it sorts after entries
 * of every other class, and among options by type, so TYPE_CONTACT2 (0) precedes TYPE_ITEM (1).
 * Only type crosses a Parcel, so label is null after unparcelling.
 */
package com.jalsalio.pojos;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.jalsalio.R;

public class CreateItemOption implements IReferenceSearch {

	public static final int TYPE_CONTACT2 = 0;
	public static final int TYPE_ITEM = 1;

	public static final Parcelable.Creator<CreateItemOption> CREATOR = new Parcelable.Creator<CreateItemOption>() {

		@Override
		public CreateItemOption createFromParcel(Parcel source) {
			return new CreateItemOption(source);
		}

		@Override
		public CreateItemOption[] newArray(int size) {
			return new CreateItemOption[size];
		}
	};
	private int type;
	private String label;

	public CreateItemOption(Parcel source) {
		readFromParcel(source);
	}

	/**
	 * label is kept only for getLabel; getName ignores it and picks a resource string by type.
	 */
	public CreateItemOption(int type, String label) {
		this.type = type;
		this.label = label;
	}

	@Override
	public int compareTo(IReferenceSearch entry) {
		if (entry instanceof CreateItemOption) {
			CreateItemOption o = (CreateItemOption) entry;

			if (type == o.type) {
				return 0;
			}

			return type < o.type ? -1 : 1;
		}

		// Any entry of another class sorts ahead of this option.
		return 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof CreateItemOption == false) {
			return false;
		}

		CreateItemOption o2 = (CreateItemOption) o;
		return type == o2.type;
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
		// Null Resources gives an empty name rather than a lookup.
		if (res == null) {
			return "";
		}

		// Every type other than TYPE_ITEM, including unknown values, gets the create-contact
		// title.
		if (type == TYPE_ITEM) {
			return res.getString(R.string.create_new_item);

		} else {
			return res.getString(R.string.create_contact);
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

	public int getType() {
		return type;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public boolean isSelected() {
		return false;
	}

	public void readFromParcel(Parcel in) {
		type = in.readInt();
	}

	@Override
	public void setRelevanceRank(int rank) {

	}

	@Override
	public void setSelected(boolean selected) {

	}

	@Override
	public String toString() {
		return "";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
	}
}
