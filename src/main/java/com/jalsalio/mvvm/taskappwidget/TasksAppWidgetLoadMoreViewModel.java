/*
 * Represents the trailing load-more row of the widget list, with view type 2 and the load_more
 * string in upper case as its label.
 */
package com.jalsalio.mvvm.taskappwidget;

import android.content.res.Resources;

import com.jalsalio.R;

public class TasksAppWidgetLoadMoreViewModel implements ITasksAppWidgetRowViewModel {

	private Resources mResources;

	public TasksAppWidgetLoadMoreViewModel(Resources resources) {
		mResources = resources;
	}

	@Override
	public int getItemViewType() {
		return 2;
	}

	@Override
	public String getText() {
		return mResources.getString(R.string.load_more).toUpperCase();
	}
}
