/*
 * Represents reference search content of no known kind, and is the class that the undefined group
 * name maps to in ReferenceSearchGroupDTO. Every getter returns a fixed value such as 0, null or
 * false. Every setter and writeToParcel do nothing, so instances hold no state and all behave
 * alike.
 */
package com.jalsalio.gson.dto;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Parcel;

import com.jalsalio.pojos.IReferenceSearch;
import com.jalsalio.pojos.IReferenceSearchContentDTO;

public class ReferenceSearchUndefinedDTO implements IReferenceSearchContentDTO {
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public int compareTo(IReferenceSearch another) {
		return 1; // Put undefined last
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
	public String getName(Resources res) {
		// ItemDTO.compareTo treats this null name as an empty title.
		return null;
	}

	@Override
	public int getReferenceSearchType() {
		return 0;
	}
	
	@Override
	public int getRelevanceRank() {
		return 0;
	}
	
	@Override
	public boolean getRemovableFromSelectedList() {
		return false;
	}
	
	@Override
	public void setRemovableFromSelectedList(boolean state) {
		
	}
	
	@Override
	public boolean isSelected() {
		return false;
	}

	@Override
	public void setRelevanceRank(int relevanceRank) {
		
	}
	
	@Override
	public void setSelected(boolean isSelected) {
		
	}
	
	@Override
	public void writeToParcel(Parcel dest, int arg1) {

	}

}
