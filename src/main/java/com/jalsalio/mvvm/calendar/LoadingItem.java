/*
 * A dateless LOADING row holding the localized loading text read from app resources.
 */
package com.jalsalio.mvvm.calendar;

import com.jalsalio.R;

public class LoadingItem extends CalendarItem {
	private String loadingText;
	
	public LoadingItem() {
		super(ItemType.LOADING);
        setDate(null);
        loadingText = getContext().getString(R.string.loading_dot);
	}

	public String getLoadingText() {
		return loadingText;
	}


}
