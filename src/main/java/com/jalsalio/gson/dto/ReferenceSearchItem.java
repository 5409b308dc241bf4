/*
 * Represents one reference-search result as an IReferenceSearchContentDTO. Gson fills its id,
 * title and optional app, while the app name, icon id and space name are set later through
 * setAppNameAndId or the full constructor. It also carries a selection flag and a relevance rank.
 * Sorting puts selected items first and then orders by case-insensitive title, and two items are
 * equal when their item ids match. Parcel writing and reading share one fixed field order that
 * leaves out the nested app.
 */
package com.jalsalio.gson.dto;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jalsalio.pojos.IReferenceSearch;
import com.jalsalio.pojos.IReferenceSearchContentDTO;

public class ReferenceSearchItem implements IReferenceSearchContentDTO {

	public static final Parcelable.Creator<ReferenceSearchItem> CREATOR = new Parcelable.Creator<ReferenceSearchItem>() {
		@Override
		public ReferenceSearchItem createFromParcel(final Parcel parcel) {
			return new ReferenceSearchItem(parcel);
		}

		@Override
		public ReferenceSearchItem[] newArray(final int size) {
			return new ReferenceSearchItem[size];
		}
	};

	/**
	 * Name of the app that this item is from.
	 */
	private String mAppName;

	/**
	 * Icon of the app that this item is from. Needed for App Item.
	 */
	private int mAppIconId;

	/**
	 * Name of the space that the app belongs to. Needed for App Item.
	 */
	private String mSpaceName;

	/**
	 * Whether Item is selected.
	 */
	private boolean mSelected;

	/**
	 * Pre-defined fields that are used by all Items
	 */
	@SerializedName("item_id")
	private int mItemId;

	@SerializedName("title")
	private String mTitle;

	/**
	 * Specific for AppItem
	 */
	@SerializedName("app")
	private AppInfo mApp;

	/**
	 * Has no annotation, so ReferenceJsonParser's naming policy maps it to "m_relevance_rank".
	 */
	private int mRelevanceRank;

	/**
	 * The item can be removed from the selected list by default.
	 */
	protected boolean mRemoveableFromSelectedList = true;

	/**
	 * Sort the selected item before the non-selected item. Then if both selected / non-selected, sort the item
	 * alphabetically.
	 */
	@Override
	public int compareTo(IReferenceSearch another) {
		if (mSelected && !another.isSelected()) {
			return -1;
		} else if (!mSelected && another.isSelected()) {
			return 1;
		} else {
			// Null names count as empty, so a null title sorts before "apple", and "Beta" against
			// "alpha" compares "beta" with "alpha" and gives a positive result.
			String otherName = another.getName(null);
			String title = mTitle == null ? "" : mTitle;
			return title.toLowerCase().compareTo(otherName == null ? "" : otherName.toLowerCase());
		}
	}

	public ReferenceSearchItem() {

	}

	/**
	 * Builds an item without Gson; mApp stays null.
	 */
	public ReferenceSearchItem(final int id, final String name, final boolean selected, final int relevanceRank,
			final String appName, final int appIconId, final String spaceName) {
		mItemId = id;
		mTitle = name;
		mSelected = selected;
		mRelevanceRank = relevanceRank;
		mAppName = appName;
		mAppIconId = appIconId;
		mSpaceName = spaceName;
	}

	public ReferenceSearchItem(final Parcel parcel) {
		readFromParcel(parcel);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(final Object object) {
		// instanceof is false for null, so equals(null) returns false.
		if (!(object instanceof ReferenceSearchItem)) {
			return false;
		}
		final ReferenceSearchItem other = (ReferenceSearchItem) object;

		// Only mItemId is compared; the title, app and selection do not affect equality.
		return mItemId == other.mItemId;
	}

	public AppInfo getApp() {
		return mApp;
	}

	public String getAppName() {
		return mAppName;
	}

	@Override
	public Bitmap getIconBitmap() {
		// Always returns null; only the int icon id is kept.
		return null;
	}

	@Override
	public int getIconId() {
		// Returns the app's icon id set by setAppNameAndId, the full constructor or a parcel.
		return mAppIconId;
	}

	@Override
	public int getId() {
		// Returns the same field as getItemId.
		return mItemId;
	}

	public int getItemId() {
		return mItemId;
	}

	@Override
	public String getName(Resources resources) {
		return mTitle;
	}

	@Override
	public int getReferenceSearchType() {
		// Returns the constant 6 for every item.
		return 6;
	}

	@Override
	public int getRelevanceRank() {
		return mRelevanceRank;
	}

	@Override
	public boolean getRemovableFromSelectedList() {
		return true;
	}

	public String getSpaceName() {
		return mSpaceName;
	}

	public String getTitle() {
		return mTitle;
	}

	@Override
	public boolean isSelected() {
		return mSelected;
	}

	/**
	 * Reads the rank, id, title, two-flag array, app name, icon id and space name in the order
	 * writeToParcel writes them; mApp is not restored.
	 */
	public void readFromParcel(final Parcel parcel) {
		mRelevanceRank = parcel.readInt();
		mItemId = parcel.readInt();
		mTitle = parcel.readString();
		// Size 2 matches the selected and removable flags written as one array.
		final boolean[] booleanProps = new boolean[2];
		parcel.readBooleanArray(booleanProps);
		mSelected = booleanProps[0];
		mRemoveableFromSelectedList = booleanProps[1];
		mAppName = parcel.readString();
		mAppIconId = parcel.readInt();
		mSpaceName = parcel.readString();
	}

	/**
	 * Called by ItemDeserializer for items in app groups, after Gson has built the item.
	 */
	public void setAppNameAndId(String appName, final int appIconId, String spaceName) {
		mAppName = appName;
		mAppIconId = appIconId;
		mSpaceName = spaceName;
	}

	@Override
	public void setRelevanceRank(int rank) {
		mRelevanceRank = rank;

	}

	@Override
	public void setRemovableFromSelectedList(boolean configure) {
		// Ignored; items are always reported as removable
	}

	@Override
	public void setSelected(boolean isSelected) {
		mSelected = isSelected;
	}

	@Override
	public String toString() {
		// Returns an empty string for every item.
		return "";
	}

	@Override
	public void writeToParcel(final Parcel parcel, final int flags) {
		parcel.writeInt(mRelevanceRank);
		parcel.writeInt(mItemId);
		parcel.writeString(mTitle);

		// The selected and removable flags go out as one two-element array and are read back in
		// that order.
		final boolean[] booleanProps = { mSelected, mRemoveableFromSelectedList };
		parcel.writeBooleanArray(booleanProps);

		parcel.writeString(mAppName);
		parcel.writeInt(mAppIconId);
		parcel.writeString(mSpaceName);
	}
}
