/*
 * Builds the row list for one widget from a TaskModel whose filter comes from that widget's stored
 * type and today-only preference. Each model update is turned into section headers and task rows,
 * followed by a trailing load-more row when more pages exist, and then observers are notified with
 * the widget id. Pages are appended, except after refreshCurrentFetchedPages, when the next update
 * replaces the whole list. The last added section is carried across pages so a page that continues
 * a section gets no duplicate header.
 */
package com.jalsalio.mvvm.taskappwidget;

import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.jalsalio.mvvm.ModelObserver;
import com.jalsalio.mvvm.ViewModelSubject;
import com.jalsalio.mvvm.taskappwidget.ITasksAppWidgetRowViewModel.SECTION_TYPE;
import com.jalsalio.mvvm.taskappwidget.TaskModel.TaskModelUpdate;
import com.jalsalio.sdk.domain.Task;

import java.util.ArrayList;
import java.util.List;

public class TasksAppWidgetListViewModel extends ViewModelSubject<Integer> implements ModelObserver<TaskModel.TaskModelUpdate> {

	private Resources mResources;

	private TaskModel mModel;
	private List<ITasksAppWidgetRowViewModel> mTasksRows;
	private int mAppWidgetId;
	/**
	 * True from refreshCurrentFetchedPages until the next model update, which then replaces the
	 * rows instead of appending to them.
	 */
	private boolean mRefreshing;
	/**
	 * Starts false and is set false again by resetState; the provider uses it to choose between
	 * the loading view and the empty-list message.
	 */
	private boolean mTaskListInitialized;

	private int mTaskAppWidgetType = TasksAppWidgetProvider.TASKS_APP_WIDGET_MY_TASKS;
	private boolean mShowOnlyToday;

	/**
	 * A single instance is reused so it can be removed by identity before new rows are appended
	 * and then re-added at the end.
	 */
	TasksAppWidgetLoadMoreViewModel mLoadingMoreViewModel;
	/**
	 * Carried across pages: if page one ends in TODAY and page two starts with TODAY, no second
	 * TODAY header is added.
	 */
	ITasksAppWidgetRowViewModel.SECTION_TYPE mLastAddedSection;

	public TasksAppWidgetListViewModel(Context context, int appWidgetId) {
		mResources = context.getResources();
		mAppWidgetId = appWidgetId;
		mRefreshing = false;
		mTaskListInitialized = false;

		// Keys end with the widget id, e.g. widget 5 reads the type key followed by 5; the
		// defaults are my tasks and not today-only.
		mTaskAppWidgetType = PreferenceManager.getDefaultSharedPreferences(context).getInt("com.jalsalio.TASKS_APP_WIDGET_TYPE" + mAppWidgetId,
				TasksAppWidgetProvider.TASKS_APP_WIDGET_MY_TASKS);
		mShowOnlyToday = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("com.jalsalio.TASKS_APP_WIDGET_SHOW_ONLY_TODAY" + mAppWidgetId,
				false);

		mTasksRows = new ArrayList<ITasksAppWidgetRowViewModel>();
		// create model filter for tasks
		TaskModelFilter taskFilter = createTaskModelFilter();

		mTasksRows = new ArrayList<ITasksAppWidgetRowViewModel>();
		mModel = new TaskModel(taskFilter);
		// Model results arrive in onModelChanged through this registration.
		mModel.registerObserver(this);
		mLoadingMoreViewModel = new TasksAppWidgetLoadMoreViewModel(mResources);
		mLastAddedSection = null;
	}

	private TaskModelFilter createTaskModelFilter() {
		TaskModelFilter taskFilter = null;
		// tasks rows - my tasks or delegated tasks
		if (mTaskAppWidgetType == TasksAppWidgetProvider.TASKS_APP_WIDGET_DELEGATED_TASKS) {
			taskFilter = new TaskModelFilter("my_delegated_tasks");
		} else {
			taskFilter = new TaskModelFilter("my_tasks");
		}
		if (mShowOnlyToday) {
			taskFilter.setIsOnlyToday();
		}
		return taskFilter;
	}

	public void getNextPage() {
		mModel.getNextPage();
	}

	public List<ITasksAppWidgetRowViewModel> getTasks() {
		return mTasksRows;
	}

	public int getTasksAppWidgetType() {
		return mTaskAppWidgetType;
	}

	protected boolean isLater(Task mTask) {
		return mTask.getGroup().equals("later");
	}

	protected boolean isOverdue(Task mTask) {
		return mTask.getGroup().equals("overdue");
	}

	public boolean isTaskListInitialized() {
		return mTaskListInitialized;
	}

	protected boolean isToday(Task mTask) {
		return mTask.getGroup().equals("today");
	}

	protected boolean isTomorrow(Task mTask) {
		return mTask.getGroup().equals("tomorrow");
	}

	protected boolean isUpcoming(Task mTask) {
		return mTask.getGroup().equals("upcoming");
	}

	@Override
	public void onModelChanged(TaskModelUpdate modelUpdate) {
		List<ITasksAppWidgetRowViewModel> tasks = new ArrayList<ITasksAppWidgetRowViewModel>();

		for (Task task : modelUpdate.getResult()) {
			// LATER is also the section for any task whose group matches none of the listed names.
			SECTION_TYPE sectionType = SECTION_TYPE.LATER;
			if (isOverdue(task)) {
				sectionType = SECTION_TYPE.OVERDUE;
			} else if (isToday(task)) {
				sectionType = SECTION_TYPE.TODAY;
			} else if (isTomorrow(task)) {
				sectionType = SECTION_TYPE.TOMORROW;
			} else if (isUpcoming(task)) {
				sectionType = SECTION_TYPE.UPCOMMING;
			} else if (isLater(task)) {
				sectionType = SECTION_TYPE.LATER;
			}

			// A header is added whenever the section changes: groups today, today, tomorrow
			// starting from null give TODAY header, two rows, TOMORROW header, one row.
			if (mLastAddedSection == null) {
				tasks.add(new TasksAppWidgetSectionViewModel(mResources, sectionType));
				mLastAddedSection = sectionType;
			} else if (mLastAddedSection != sectionType) {
				tasks.add(new TasksAppWidgetSectionViewModel(mResources, sectionType));
				mLastAddedSection = sectionType;
			}
			tasks.add(new TasksAppWidgetRowViewModel(mResources, sectionType, task));
		}

		// remove load more view model (we will add again later if applicable)
		mTasksRows.remove(mLoadingMoreViewModel);

		// add the new tasks rows to the existing tasks row
		if (mRefreshing) {
			// The list object is replaced; the factory's copy is unaffected until its next
			// onDataSetChanged.
			mTasksRows = tasks;
			mRefreshing = false;
		} else {
			mTasksRows.addAll(tasks);
		}

		// add load more row
		if (modelUpdate.getHasMorePages()) {
			// Appended after all rows, so when present the load-more row is always last.
			mTasksRows.add(mLoadingMoreViewModel);
		}
		
		notifyObservers(mAppWidgetId);
	}

	public void refreshCurrentFetchedPages() {
		// Cleared so the first refreshed page starts with a header again.
		mLastAddedSection = null;
		mRefreshing = true;
		mModel.refreshCurrentFetchedPages();
	}

	/**
	 * Builds a new model from the type and today-only values read in the constructor and drops all
	 * rows; the old model is unregistered first so its updates no longer reach this view model.
	 */
	public void resetState() {
		mModel.unRegisterObserver(this);
		mModel = new TaskModel(createTaskModelFilter());
		mModel.registerObserver(this);

		mTasksRows = new ArrayList<ITasksAppWidgetRowViewModel>();
		// Cleared so the provider shows the loading view again until the factory marks the list
		// initialized.
		mTaskListInitialized = false;
		mLastAddedSection = null;
		notifyObservers(mAppWidgetId);
	}

	public void setTaskWidgetInitialized() {
		mTaskListInitialized = true;
	}
}
