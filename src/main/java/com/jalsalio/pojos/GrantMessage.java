/*
 * Record of one grant message: the grant id, the author's user and avatar ids, the author name and
 * the text. It is filled by the value constructor or read from a Parcel, and has no setters.
 * readFromParcel and writeToParcel must keep the same order: three longs for grant, user and
 * avatar, then the name and message strings. A Parcel carries no field names, so any mismatch
 * shifts values into the wrong fields. CREATOR rebuilds instances through the Parcel constructor.
 */
package com.jalsalio.pojos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A simple pojos holding data about a single grant message communication thread
 * 
 * 
 */
public class GrantMessage implements Parcelable {
	private long mCreatedByAvatarId;
	private String mCreatedByName;
	private long mCreatedByUserId;
	private long mGrantId;
	private String mMessage;

	/**
	 * The parameter order matches the parcel order: grant, user, avatar, name, message.
	 */
	public GrantMessage(long grantId, long createdByUserId, long createdByAvatarId, String createdByName, String message) {

		mGrantId = grantId;
		mCreatedByUserId = createdByUserId;
		mCreatedByAvatarId = createdByAvatarId;
		mCreatedByName = createdByName;

		mMessage = message;
	}

	public GrantMessage(Parcel source) {
		readFromParcel(source);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public long getCreatedByAvatarId() {
		return mCreatedByAvatarId;
	}

	public String getCreatedByName() {
		return mCreatedByName;
	}

	public long getCreatedByUserId() {
		return mCreatedByUserId;
	}

	public long getGrantId() {
		return mGrantId;
	}

	public String getMessage() {
		return mMessage;
	}

	public void readFromParcel(Parcel source) {

		mGrantId = source.readLong();
		mCreatedByUserId = source.readLong();
		mCreatedByAvatarId = source.readLong();
		mCreatedByName = source.readString();
		mMessage = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeLong(mGrantId);
		dest.writeLong(mCreatedByUserId);
		dest.writeLong(mCreatedByAvatarId);
		dest.writeString(mCreatedByName);
		dest.writeString(mMessage);
	}

	@SuppressWarnings("hiding")
	public static final Parcelable.Creator<GrantMessage> CREATOR = new Parcelable.Creator<GrantMessage>() {

		@Override
		public GrantMessage createFromParcel(Parcel source) {
			return new GrantMessage(source);
		}

		@Override
		public GrantMessage[] newArray(int size) {
			return new GrantMessage[size];
		}
	};
}
