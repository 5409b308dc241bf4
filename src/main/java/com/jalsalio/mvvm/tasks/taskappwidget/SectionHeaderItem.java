/*
 * Widget list header row, view type 1, that shows the localized name of one due group and gives
 * the TODAY header a different text color from the others.
 */
package com.jalsalio.mvvm.tasks.taskappwidget;

import android.content.res.Resources;

import com.jalsalio.R;

public class SectionHeaderItem implements TaskListItem {

	private Resources resources;
	private DueGroup section;

	public SectionHeaderItem(Resources resources, DueGroup section) {
		this.resources = resources;
		this.section = section;
	}

	@Override
	public int getViewType() {
		return 1;
	}

	/**
	 * Returns a resolved color value, not a resource id: the default text color for TODAY and grey
	 * for every other group.
	 */
	public int getTextColor(){
		if (section == DueGroup.TODAY){
			return resources.getColor(R.color.text_default);
		}
		return resources.getColor(R.color.text_grey700);
	}
	
	@Override
	public String getTitle() {
		switch (section) {
		case OVERDUE:
			return resources.getString(R.string.task_page_seperator_overdue);
		case TODAY:
			return resources.getString(R.string.task_page_seperator_today);
		case TOMORROW:
			return resources.getString(R.string.task_page_seperator_tomo);
		case UPCOMMING:
			return resources.getString(R.string.task_page_seperator_upcoming);
		case LATER:
			return resources.getString(R.string.task_page_seperator_later);
		// Any group without a case above gets an empty title.
		default:
			return "";
		}

	}

}
