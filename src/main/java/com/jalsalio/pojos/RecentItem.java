/*
 * Holds an immutable recent entry that can travel in a Parcel. The constructors fill the fields
 * and the getters only read them.
 */
package com.jalsalio.pojos;

import android.os.Parcel;
import android.os.Parcelable;

public class RecentItem implements Parcelable {

	/**
	 * The platform calls createFromParcel to rebuild an instance and newArray to size typed arrays
	 * when unparcelling.
	 */
	public static final Parcelable.Creator<RecentItem> CREATOR = new Parcelable.Creator<RecentItem>() {

		@Override
		public RecentItem createFromParcel(Parcel source) {
			return new RecentItem(source);
		}

		@Override
		public RecentItem[] newArray(int size) {
			return new RecentItem[size];
		}
	};

	private long mId;
	private long mUserId;
	private long mCreatedTime;
	private String mName;
	private String mDescription;

	public RecentItem(long id, long userId, long createdTime, String name, String description) {
		mId = id;
		mUserId = userId;
		mCreatedTime = createdTime;
		mName = name;
		mDescription = description;
	}

	/**
	 * Reads three longs, then two strings, mirroring writeToParcel. Any change in count, order or
	 * type on one side must also be made on the other, or the values come back shifted.
	 */
	public RecentItem(Parcel source) {
		mId = source.readLong();
		mUserId = source.readLong();
		mCreatedTime = source.readLong();
		mName = source.readString();
		mDescription = source.readString();
	}

	public long getId() {
		return mId;
	}

	public long getUserId() {
		return mUserId;
	}

	public long getCreatedTime() {
		return mCreatedTime;
	}

	public String getName() {
		return mName;
	}

	public String getDescription() {
		return mDescription;
	}

	/**
	 * Returns 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mId);
		dest.writeLong(mUserId);
		dest.writeLong(mCreatedTime);
		dest.writeString(mName);
		dest.writeString(mDescription);
	}
}
