/*
 * Lets a user reference pass through a Parcel. Each constructor passes its arguments straight to
 * UserReference, which keeps and reads the fields.
 */
package com.jalsalio.gson.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class UserDTO extends UserReference {

	public static final Parcelable.Creator<UserDTO> CREATOR = new Parcelable.Creator<UserDTO>() {
		@Override
		public UserDTO createFromParcel(Parcel source) {
			return new UserDTO(source);
		}

		@Override
		public UserDTO[] newArray(int size) {
			return new UserDTO[size];
		}
	};

	public UserDTO() {
	}

	public UserDTO(int userId, int profileId, int avatarId, String name) {
		super(userId, profileId, avatarId, name);
	}

	public UserDTO(Parcel source) {
		super(source);
	}

	@Override
	public boolean equals(Object o) {
		// Only another UserDTO can be equal; UserReference decides the rest of the comparison.
		return o instanceof UserDTO && super.equals(o);
	}

	@Override
	public int hashCode() {
		// The hash code is the id from getId().
		return getId();
	}
}
