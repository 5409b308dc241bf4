/*
 * Represents a section header in reference-search results, one per source type, and places it
 * among entries of the other classes. compareTo orders headers by their type value and compares a
 * header with an entry by type against a fixed threshold for that entry's class: a TYPE_PHONEBOOK
 * (2) header returns -1 against a Contact because 2 <= 2, but 1 against a ProfileReference because
 * 2 > 1. Only type crosses a Parcel, so connections is false after unparcelling.
 */
package com.jalsalio.pojos;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.jalsalio.R;
import com.jalsalio.gson.dto.ProfileReference;
import com.jalsalio.gson.dto.SpaceReference;
import com.jalsalio.gson.dto.UserReference;

public class ContactSource implements IReferenceSearch {

	public static final int TYPE_MEMBERS = 0;
	public static final int TYPE_SPACE_CONTACTS = 1;
	public static final int TYPE_PHONEBOOK = 2;
	public static final int TYPE_SPACE2 = 3;
	public static final int TYPE_EMAIL2 = 4;

	public static final Parcelable.Creator<ContactSource> CREATOR = new Parcelable.Creator<ContactSource>() {

		@Override
		public ContactSource createFromParcel(Parcel source) {
			return new ContactSource(source);
		}

		@Override
		public ContactSource[] newArray(int size) {
			return new ContactSource[size];
		}
	};
	private int type;
	private boolean connections;

	public ContactSource(Parcel source) {
		readFromParcel(source);
	}

	public ContactSource(int type) {
		this.type = type;
	}

	public ContactSource(int type, boolean connections) {
		this.type = type;
		this.connections = connections;
	}

	@Override
	public int compareTo(IReferenceSearch entry) {
		if (entry instanceof ContactSource) {
			ContactSource o = (ContactSource) entry;

			if (type == o.type) {
				return 0;
			}

			return type < o.type ? -1 : 1;
		}

		// A members header comes before every non-header entry; past this point type is not
		// TYPE_MEMBERS, so the UserReference test gives 1 for any positive type.
		if (type == TYPE_MEMBERS) {
			return -1;
		}

		if (entry instanceof UserReference) {
			return type <= TYPE_MEMBERS ? -1 : 1;
		} else if (entry instanceof ProfileReference) {
			return type <= TYPE_SPACE_CONTACTS ? -1 : 1;
		} else if (entry instanceof Contact) {
			return type <= TYPE_PHONEBOOK ? -1 : 1;
		} else if (entry instanceof SpaceReference) {
			return type <= TYPE_SPACE2 ? -1 : 1;
		} else if (entry instanceof EmailContact) {
			return type <= TYPE_EMAIL2 ? -1 : 1;
		}

		// Entries of any other class compare as equal to a header.
		return 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ContactSource == false) {
			return false;
		}

		ContactSource o2 = (ContactSource) o;
		// Headers are equal by type alone; the connections flag is ignored.
		return type == o2.type;
	}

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
		// Null Resources yields an empty string, which is what Contact.compareTo passes when
		// reading names.
		if (res == null) {
			return "";
		}

		switch (type) {
		case TYPE_MEMBERS:
			// Only the members header looks at connections, switching its label between
			// connections and members.
			if (connections) {
				return res.getString(R.string.connections);

			} else {
				return res.getString(R.string.members);
			}

		case TYPE_PHONEBOOK:
			return res.getString(R.string.phonebook);

		case TYPE_SPACE_CONTACTS:
			return res.getString(R.string.space_contacts);

		case TYPE_SPACE2:
			return res.getString(R.string.space);

		// TYPE_EMAIL2 falls through to default, so unknown type values also get the email label.
		case TYPE_EMAIL2:

		default:
			return res.getString(R.string.email);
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

	public int getType() {
		return type;
	}

	@Override
	public boolean isSelected() {
		return false;
	}

	public void readFromParcel(Parcel in) {
		// connections is not read here, so a header rebuilt from a Parcel always shows the members
		// label for TYPE_MEMBERS.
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
