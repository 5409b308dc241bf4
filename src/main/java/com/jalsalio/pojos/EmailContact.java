/*
 * Reference search entry for a bare email address, whose display name is the email itself.
 * Selected entries sort first, then entries sort by email ignoring case. Two entries are equal
 * when their emails match ignoring case. For parceling, the email is followed by a two-element
 * boolean array, which readFromParcel reads back in the same order.
 */
package com.jalsalio.pojos;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class EmailContact implements IReferenceSearchEmailContact {
	
	private String mEmail;
	private boolean mSelected;
	/**
	 * Starts true, and apart from this initializer only readFromParcel assigns it.
	 */
	private boolean mRemovableFromSelectedList = true;

	public EmailContact(Parcel source) {
		readFromParcel(source);
	}
	
	public EmailContact(String email) {
		mEmail = email;
	}

	@Override
	@SuppressLint("DefaultLocale")
	public int compareTo(IReferenceSearch another) {
					
		// Example: a selected entry compared with an unselected one returns -1, so it comes first.
		// When both flags match, the lowercase emails decide the order.
		if (mSelected && !another.isSelected()) {
			return -1;
		} else if (!mSelected && another.isSelected()) {
			return 1;
		}
		
		// Passes null for the Resources argument. EmailContact's own getName ignores it and
		// returns the email.
		return mEmail.toLowerCase().compareTo(another.getName(null).toLowerCase());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	@SuppressLint("DefaultLocale")
	public boolean equals(Object o) {
		
		// Two entries are equal when their emails match ignoring case. hashCode is overridden
		// to agree with this.
		if (!(o instanceof EmailContact)) {
			return false;
		}
		
		EmailContact other = (EmailContact) o;
		return mEmail.toLowerCase().equals(other.mEmail.toLowerCase());
	}

	@Override
	@SuppressLint("DefaultLocale")
	public int hashCode() {
		return mEmail.toLowerCase().hashCode();
	}

	@Override
	public String getEmail() {
		return mEmail;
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
		return mEmail;
	}

	@Override
	public int getReferenceSearchType() {
		return TYPE_EMAIL_CONTACT;
	}

	@Override
	public int getRelevanceRank() {
		return 0;
	}

	@Override
	public boolean isSelected() {
		return mSelected;
	}

	public void readFromParcel(Parcel source) {
		mEmail = source.readString();
		// The length must be two to match the pair written by writeToParcel: index 0 holds
		// selected and index 1 holds removable.
		boolean[] booleans = new boolean[2];
		source.readBooleanArray(booleans);
		mSelected = booleans[0];
		mRemovableFromSelectedList = booleans[1];
	}

	/**
	 * The rank is never stored, so getRelevanceRank keeps returning 0.
	 */
	@Override
	public void setRelevanceRank(int rank) {
		// do nothing
	}

	@Override
	public void setSelected(boolean selected) {
		mSelected = selected;
	}

	@Override
	public String toString() {
		return "";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mEmail);
		dest.writeBooleanArray(new boolean[]{ mSelected, mRemovableFromSelectedList});
	}

	@SuppressWarnings("hiding")
	public static final Parcelable.Creator<EmailContact> CREATOR = new Parcelable.Creator<EmailContact>() {
		
		@Override
        public EmailContact createFromParcel(Parcel source) {
			return new EmailContact(source);
        }

		@Override
        public EmailContact[] newArray(int size) {
			return new EmailContact[size];	
        }
    };
}
