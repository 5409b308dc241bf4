package com.jalsalio.pojos;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class EmailRecipient implements IReferenceSearchEmailContact {

	public static final Parcelable.Creator<EmailRecipient> CREATOR = new Parcelable.Creator<EmailRecipient>() {

		@Override
		public EmailRecipient createFromParcel(Parcel source) {
			return new EmailRecipient(source);
		}

		@Override
		public EmailRecipient[] newArray(int size) {
			return new EmailRecipient[size];
		}
	};

	private String mEmail;
	private boolean mSelected;

	public EmailRecipient(String email) {
		mEmail = email;
	}

	public EmailRecipient(Parcel source) {
		mEmail = source.readString();
		mSelected = source.readInt() == 1;
	}

	@Override
	@SuppressLint("DefaultLocale")
	public int compareTo(IReferenceSearch another) {
		if (mSelected && !another.isSelected()) {
			return -1;
		} else if (!mSelected && another.isSelected()) {
			return 1;
		}
		return mEmail.toLowerCase().compareTo(another.getName(null).toLowerCase());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	@SuppressLint("DefaultLocale")
	public boolean equals(Object o) {
		if (!(o instanceof EmailRecipient)) {
			return false;
		}
		return mEmail.toLowerCase().equals(((EmailRecipient) o).mEmail.toLowerCase());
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
		return IReferenceSearch.TYPE_EMAIL_CONTACT;
	}

	@Override
	public int getRelevanceRank() {
		return 0;
	}

	@Override
	public boolean isSelected() {
		return mSelected;
	}

	@Override
	public void setRelevanceRank(int rank) {
	}

	@Override
	public void setSelected(boolean selected) {
		mSelected = selected;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mEmail);
		dest.writeInt(mSelected ? 1 : 0);
	}
}
