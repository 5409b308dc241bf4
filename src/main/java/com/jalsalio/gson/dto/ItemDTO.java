/*
 * Represents an item that Gson builds from the "item_id", "title" and "app" keys, and that a
 * reference search list can show, sort, select and pass between Android components. The app name,
 * icon id and space name come from the full constructor or from setAppNameAndId, not from JSON.
 * compareTo puts selected items first. equals matches on item id alone. writeToParcel and
 * readFromParcel keep one field order for the CREATOR round trip.
 */
package com.jalsalio.gson.dto;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jalsalio.pojos.IReferenceSearch;
import com.jalsalio.pojos.IReferenceSearchContentDTO;

public class ItemDTO implements IReferenceSearchContentDTO {

	@SerializedName("item_id")
	private int mItemId;
	
	@SerializedName("title")
	private String mTitle;
	
	@SerializedName("app")
	private AppDTO mApp;
	
	private boolean mSelected;
	
	/**
	 * The initializer makes this true on every construction path; the full constructor relies on
	 * it because it never sets the field.
	 */
	protected boolean mRemoveableFromSelectedList = true;
	
	private int mRelevanceRank;
	
	private String mAppName;
	
	private int mAppIconId;
	
	private String mSpaceName;
	
	public ItemDTO() {
		this.mRemoveableFromSelectedList = true;
	}

	public ItemDTO(int itemId, String title, boolean selected,
			int relevanceRank,
			String appName,
			int appIconId,
			String spaceName) {
		this.mItemId = itemId;
		this.mTitle = title;
		this.mSelected = selected;
		this.mRelevanceRank = relevanceRank;
		this.mAppName = appName;
		this.mAppIconId = appIconId;
		this.mSpaceName = spaceName;
	}

	public ItemDTO(Parcel source) {
		readFromParcel(source);
	}
	
	@Override
	public int compareTo(IReferenceSearch another) {
		// Selected items sort before unselected ones; ties are ordered by case-insensitive title.
		// A null title on either side sorts as an empty title.
		if (mSelected && !another.isSelected()) {
			return -1;
		} else if (!mSelected && another.isSelected()) {
			return 1;
		} else {
			String otherName = another.getName(null);
			String title = mTitle == null ? "" : mTitle;
			// For example, two unselected items titled "apple" and "Banana" compare "apple" with
			// "banana"; the result is negative, so "apple" comes first.
			return title.toLowerCase().compareTo(otherName == null ? "" : otherName.toLowerCase());
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Two items are equal when their item ids match, whatever their titles, selection or rank.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof ItemDTO) {
			ItemDTO other = (ItemDTO)o;
			return this.mItemId == other.mItemId;
		}
		return false;
	}
	
	public AppDTO getApp() {
		return mApp;
	}
	
	public String getAppName() {
		return mAppName;
	}
	
	@Override
	public Bitmap getIconBitmap() {
		return null;
	}

	@Override
	public int getIconId() {
		return mAppIconId;
	}

	/**
	 * Returns the same item id as getItemId, here serving as the interface's id.
	 */
	public int getId() {
		return mItemId;
	}
	
	public int getItemId() {
		return mItemId;
	}
	
	@Override
	public String getName(Resources res) {
		return mTitle;
	}

	@Override
	public int getReferenceSearchType() {
		// Constant type code for this kind of content; SpaceContactDTO and
		// ReferenceSearchUndefinedDTO both return 0 instead.
		return 6;
	}

	@Override
	public int getRelevanceRank() {
		return mRelevanceRank;
	}

	public String getSpaceName() {
		return mSpaceName;
	}

	public String getTitle() {
		return mTitle;
	}

	@Override
	public boolean getRemovableFromSelectedList() {
		return true;
	}
	
	@Override
	public boolean isSelected() {
		return mSelected;
	}

	public void readFromParcel(Parcel source) {
		// Reads the fields in exactly the order writeToParcel writes them: rank, id, title, the
		// two flags as one array, app name, icon id, space name. Any change to one method must be
		// mirrored in the other.
		this.mRelevanceRank = source.readInt();
		this.mItemId = source.readInt();
		this.mTitle = source.readString();
		boolean[] booleans = new boolean[2];
		source.readBooleanArray(booleans);
		this.mSelected = booleans[0];
		this.mRemoveableFromSelectedList = booleans[1];
		this.mAppName = source.readString();
		this.mAppIconId = source.readInt();
		this.mSpaceName = source.readString();
	}

	/**
	 * Sets the three display values together and leaves mApp untouched.
	 */
	public void setAppNameAndId(String appName, int appIconId, String spaceName) {
		this.mAppName = appName;
		this.mAppIconId = appIconId;
		this.mSpaceName = spaceName;
	}

	@Override
	public void setRelevanceRank(int relevanceRank) {
		this.mRelevanceRank = relevanceRank;
	}

	@Override
	public void setRemovableFromSelectedList(boolean removableFromSelectedList) {
		
	}

	@Override
	public void setSelected(boolean selected) {
		this.mSelected = selected;
	}

	@Override
	public String toString() {
		return "";
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The "app" object in mApp is not written, so a copy rebuilt through CREATOR has a null
		// app.
		dest.writeInt(mRelevanceRank);
		dest.writeInt(mItemId);
		dest.writeString(mTitle);
		boolean[] booleans = new boolean[] { mSelected, mRemoveableFromSelectedList };
		dest.writeBooleanArray(booleans);
		dest.writeString(mAppName);
		dest.writeInt(mAppIconId);
		dest.writeString(mSpaceName);
	}
	
	public static final Parcelable.Creator<ItemDTO> CREATOR =
		new Parcelable.Creator<ItemDTO>() {
			public ItemDTO createFromParcel(Parcel source) {
				return new ItemDTO(source);
			}
            
			public ItemDTO[] newArray(int size) {
				return new ItemDTO[size];
			}
	};
}
