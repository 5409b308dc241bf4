/*
 * Lets a space reference pass through a Parcel. All fields are read by the SpaceReference parcel
 * constructor.
 */
package com.jalsalio.gson.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class SpaceDTO extends SpaceReference {

	public static final Parcelable.Creator<SpaceDTO> CREATOR = new Parcelable.Creator<SpaceDTO>() {
		@Override
		public SpaceDTO createFromParcel(Parcel source) {
			return new SpaceDTO(source);
		}

		@Override
		public SpaceDTO[] newArray(int size) {
			return new SpaceDTO[size];
		}
	};

	public SpaceDTO() {
	}

	public SpaceDTO(Parcel source) {
		super(source);
	}

	@Override
	public boolean equals(Object o) {
		// Only another SpaceDTO can be equal; SpaceReference decides the rest of the comparison.
		return o instanceof SpaceDTO && super.equals(o);
	}

	@Override
	public int hashCode() {
		// The hash code is the id from getId().
		return getId();
	}
}
