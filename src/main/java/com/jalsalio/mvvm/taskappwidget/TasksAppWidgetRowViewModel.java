package com.jalsalio.mvvm.taskappwidget;

import android.content.res.Resources;

import com.jalsalio.R;
import com.jalsalio.mvvm.ViewModelSubject;
import com.jalsalio.sdk.domain.Task;
import com.jalsalio.utils.TimeZoneUtils;

/**
 * A item view model, responsible for binding the data of a {@link Task} object
 * to a row view
 * 
 * 
 */
public class TasksAppWidgetRowViewModel extends ViewModelSubject<Void> implements ITasksAppWidgetRowViewModel {

	private Task mTask;
	private Resources mResources;
	private SECTION_TYPE mParentSection;

	/**
	 * Create a new view model
	 * 
	 * @param resources
	 *            Android Resources instance
	 * @param parentSenction
	 *            The parent section type of this item, {@link
	 *            SECTION_TYPE#OVERDUE} or {@link SECTION_TYPE#TODAY},
	 *            {@link SECTION_TYPE#UPCOMMING}
	 * @param task
	 *            The {@link Task} object
	 */
	public TasksAppWidgetRowViewModel(Resources resources, SECTION_TYPE parentSenction, Task task) {
		mResources = resources;
		mParentSection = parentSenction;
		mTask = task;
	}

	public String getDueOn() {
		// Tasks with no due date show the localized "no due date" text instead of a formatted
		// date; the due time is only part of the output when the task has one.
		return hasDate() ? TimeZoneUtils.getLocalNiceDateFromUTC(mTask.getDueOnString(), mTask.hasDueTime()) : mResources.getString(R.string.no_due_date);
	}

	@Override
	public int getItemViewType() {
		// Row items report view type 0 and section headers report 1, so the widget can tell the
		// two kinds of row apart.
		return 0;
	}

	public String getReference() {
		return mTask.getReference().getTitle();
	}

	public String getResponsible() {
		return mTask.getResponsible().getName();
	}

	/**
	 * Returns a color resource id rather than a resolved color, so the caller has to resolve it.
	 */
	public int getTaskColorResourceId() {

		int color;

		// Only TODAY and OVERDUE rows get a tint; every other section, including UPCOMMING, falls
		// through to transparent.
		switch (mParentSection) {
		case TODAY:
			color = R.color.tasks_today_green_c6f1bb;
			break;
		case OVERDUE:
			color = R.color.tasks_overdue_red_f0b3ba;
			break;
		default:
			color = android.R.color.transparent;
		}

		return color;
	}

	public long getTaskId() {
		return mTask.getTaskId();
	}

	@Override
	public String getText() {
		return mTask.getText();
	}

	private boolean hasDate() {
		// A task counts as dated only when its due-on string is present.
		return mTask.getDueOnString() != null;
	}

	public boolean hasReference() {
		return mTask.getReference() != null;
	}
}
