package com.jalsalio.mvvm.taskappwidget;

import android.content.res.Resources;

import com.jalsalio.R;

/**
 * An item view model, responsible for binding and transforming the section
 * object the corresponding header view
 * 
 * 
 */
public class TasksAppWidgetSectionViewModel implements ITasksAppWidgetRowViewModel {
	private Resources mResources;
	private SECTION_TYPE mSectionType;

	/**
	 * Create a new view model for the given section
	 * 
	 * @param resources
	 *            Android Resources instance
	 * @param sectionType
	 *            The section type to create the view for
	 * 
	 */
	public TasksAppWidgetSectionViewModel(Resources resources, SECTION_TYPE sectionType) {
		mResources = resources;
		mSectionType = sectionType;
	}

	@Override
	public int getItemViewType() {
		// Section headers are view type 1 and task rows are 0; the two values must stay distinct.
		return 1;
	}

	@Override
	public String getText() {
		String text;

		// Each known section maps to its separator string; an unlisted section type gets an empty
		// title.
		switch (mSectionType) {
		case TOMORROW:
			text = mResources.getString(R.string.task_page_seperator_tomo);
			break;
		case UPCOMMING:
			text = mResources.getString(R.string.task_page_seperator_upcoming);
			break;
		case LATER:
			text = mResources.getString(R.string.task_page_seperator_later);
			break;
		case TODAY:
			text = mResources.getString(R.string.task_page_seperator_today);
			break;
		case OVERDUE:
			text = mResources.getString(R.string.task_page_seperator_overdue);
			break;

		default:
			text = "";
		}

		return text;
	}

	public int getTextColor() {
		int color;

		// The TODAY header has its own text color and every other section shares one, resolved
		// here to an actual color value.
		color = mSectionType == SECTION_TYPE.TODAY ? mResources.getColor(R.color.text_beast) : mResources.getColor(R.color.text_999);

		return color;
	}
}
