/*
 * Every method returns a fixed value or does nothing: ids, icon, rank and type code are 0, name
 * and bitmap are null, the entry reports itself unselected and not removable, and every setter
 * discards its argument.
 */
package com.jalsalio.gson.dto;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Parcel;

import com.jalsalio.pojos.IReferenceSearch;
import com.jalsalio.pojos.IReferenceSearchContentDTO;

/**
 * Class used in deserialization of ReferenceSearch object whenever the search
 * result contains group search elements for groups of unknown type.
 * 
 */
public class NullReferenceSearchContent implements IReferenceSearchContentDTO {

	@Override
	public int compareTo(IReferenceSearch rhs) {
		// Always reports this entry as greater, so when it is the receiver of a comparison it
		// sorts after the other entry.
		return 1;
	}

	@Override
	public int describeContents() {
		return 0;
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
	public int getId() {
		return 0;
	}

	@Override
	public String getName(Resources appResources) {
		return null;
	}

	@Override
	public int getRelevanceRank() {
		return 0;
	}

	@Override
	public int getReferenceSearchType() {
		return 0;
	}

	@Override
	public boolean getRemovableFromSelectedList() {
		return false;
	}

	@Override
	public boolean isSelected() {
		return false;
	}

	@Override
	public void setRelevanceRank(int rank) {
	}

	@Override
	public void setRemovableFromSelectedList(boolean removable) {
	}

	@Override
	public void setSelected(boolean selected) {
	}

	/**
	 * Writes nothing, so the parcel carries no data for this entry.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

}
