/*
 * Widget list row of view type 2 that shows the localized load-more label in upper case, taken
 * from the given Resources.
 */
package com.jalsalio.mvvm.tasks.taskappwidget;

import android.content.res.Resources;

import com.jalsalio.R;

public class LoadMoreItem implements TaskListItem {

	private Resources resources;
	
	public LoadMoreItem(Resources resources) {
		this.resources = resources;
	}
	
	@Override
	public int getViewType() {
		return 2;
	}

	@Override
	public String getTitle() {
		return resources.getString(R.string.load_more).toUpperCase();
	}

}
