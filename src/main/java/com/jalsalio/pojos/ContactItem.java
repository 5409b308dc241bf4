/*
 * Contact entry identified by profile id alone: equals and hashCode use only profileId. Two items
 * with the same profile but a different user id, name or avatar therefore count as duplicates in
 * sets and maps. It crosses parcels by writing the whole object as a single Serializable.
 */
package com.jalsalio.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ContactItem implements Serializable, Parcelable
{

	public int userId;
	public int profileId;
	/**
	 * Defaults to empty, but both constructors store whatever avatar id they are given.
	 */
	public String avatarId = "";
	public String name;
	public boolean removableFromList = false;
	
	private static final long serialVersionUID = 4259785481738320418L;

	public ContactItem() {
	}

	public ContactItem(int userId, int profileId, String name, String avataId) {
		this.userId = userId;
		this.profileId = profileId;
		this.name = name;
		this.avatarId = avataId;
	}
	
	/**
	 * The user id stays at its default of zero with this constructor.
	 */
	public ContactItem(int profileId, String name, String avataId) {
		this.profileId = profileId;
		this.name = name;
		this.avatarId = avataId;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must stay paired with createFromParcel, which reads the object back with
		// readSerializable and casts it.
		dest.writeSerializable(this) ;
	}

	@Override
	public String toString()
	{
		return "";
	}
	
	@Override
	public boolean equals(Object o) {
		ContactItem other = (ContactItem)o;
		return this.profileId == other.profileId;
	}
	
	@Override
	public int hashCode() {
		// Agrees with equals because both depend only on profileId.
		return profileId;
	}
	
	/**
	 * For parcellable
	 */
	public static final Parcelable.Creator<ContactItem> CREATOR = new Parcelable.Creator<ContactItem>() {
        @Override
        public ContactItem createFromParcel(Parcel in) {
		    return (ContactItem) in.readSerializable() ;
        }

        @Override
        public ContactItem[] newArray(int size) {
		     return new ContactItem[size] ;	
        }
    };
	
}
