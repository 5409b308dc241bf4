/*
 * Holds one person as a reference-search entry with user and profile ids, a name, an email, a
 * selection flag and an optional icon, and carries it across a Parcel. writeToParcel and
 * readFromParcel must keep the same order: three ints, two strings, a three-element boolean array,
 * then the bitmap only when the third flag is set. Equality and hashing use userId alone, while
 * sorting puts selected entries first and then compares names case-insensitively.
 */
package com.jalsalio.pojos;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class Contact implements IReferenceSearchEmailContact {

	/**
	 * Rebuilds a contact through the Parcel constructor, which reads fields in the order
	 * writeToParcel wrote them.
	 */
	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {

		@Override
		public Contact createFromParcel(Parcel source) {
			return new Contact(source);
		}

		@Override
		public Contact[] newArray(int size) {
			return new Contact[size];
		}
	};

	private int relevanceRank;
	private int userId;
	private int profileId;
	private String name;
	private String email;

	private boolean enabled = true;
	private Bitmap iconBitmap;

	private boolean selected;

	public Contact(Parcel source) {
		readFromParcel(source);
	}

	/**
	 * Name and email start as empty strings so compareTo can lowercase the name before setName is
	 * ever called.
	 */
	public Contact(int userId, int profileId) {
		this.userId = userId;
		this.profileId = profileId;
		this.name = "";
		this.email = "";
	}

	@Override
	@SuppressLint("DefaultLocale")
	public int compareTo(IReferenceSearch entry) {
		if (selected && !entry.isSelected()) {
			return -1;
		}

		if (!selected && entry.isSelected()) {
			return 1;
		}

		// The other entry's name is fetched with null Resources, so an entry such as ContactSource
		// returns an empty string, which sorts before any non-empty name.
		return name.toLowerCase().compareTo(entry.getName(null).toLowerCase());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Contact == false) {
			return false;
		}

		final Contact c = (Contact) o;
		// Contacts with the same userId are equal even when profileId, name or email differ;
		// hashCode returns that same userId to stay consistent.
		return userId == c.userId;
	}

	@Override
	public int hashCode() {
		return userId;
	}

	@Override
	public String getEmail() {
		return email;
	}

	@Override
	public Bitmap getIconBitmap() {
		return iconBitmap;
	}

	public void setIconBitmap(Bitmap iconBitmap) {
		this.iconBitmap = iconBitmap;
	}

	@Override
	public int getIconId() {
		return 0;
	}

	@Override
	public String getName(Resources res) {
		return name;
	}

	@Override
	public int getReferenceSearchType() {
		return 3;
	}

	@Override
	public int getRelevanceRank() {
		return relevanceRank;
	}

	public int getProfileId() {
		return profileId;
	}

	public int getUserId() {
		return userId;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	public void readFromParcel(Parcel in) {
		relevanceRank = in.readInt();
		userId = in.readInt();
		profileId = in.readInt();
		name = in.readString();
		email = in.readString();

		// flags: selected, enabled, icon present
		boolean[] bools = new boolean[3];
		// The array length must match the three flags written by writeToParcel.
		in.readBooleanArray(bools);

		selected = bools[0];
		enabled = bools[1];

		// Bitmap data is present only when the writer set this flag; otherwise iconBitmap keeps
		// whatever value it already had.
		if (bools[2]) {
			iconBitmap = Bitmap.CREATOR.createFromParcel(in);
		}
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void setRelevanceRank(int rank) {
		relevanceRank = rank;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public String toString() {
		return "";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(relevanceRank);
		dest.writeInt(userId);
		dest.writeInt(profileId);
		dest.writeString(name);
		dest.writeString(email);

		// The third flag tells readFromParcel whether bitmap data follows.
		dest.writeBooleanArray(new boolean[] { selected, enabled, iconBitmap != null, });
		if (iconBitmap != null) {
			iconBitmap.writeToParcel(dest, flags);
		}
	}
}
