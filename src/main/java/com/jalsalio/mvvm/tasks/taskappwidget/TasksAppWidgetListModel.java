/*
 * Builds and pages the row list for one task widget. Refresh and next-page calls each queue their
 * load type and ask a TaskWidgetLoader for tasks. Each loader result dequeues that type, groups
 * the tasks under section headers, then replaces or extends the rows and publishes the widget id.
 * lastSection carries across pages so headers are not repeated, and one load-more row stays at the
 * end while more tasks exist. reloadWidget detaches from the old loader before reset rebuilds the
 * loader and all state.
 */
package com.jalsalio.mvvm.tasks.taskappwidget;

import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.jalsalio.mvvm.BasePresenter;
import com.jalsalio.mvvm.Callback;
import com.jalsalio.mvvm.tasks.taskappwidget.TaskListItem.DueGroup;
import com.jalsalio.mvvm.tasks.taskappwidget.TaskWidgetLoader.TaskLoadResult;
import com.jalsalio.sdk.domain.Task;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class TasksAppWidgetListModel extends BasePresenter<Integer>
		implements Callback<TaskLoadResult> {

	TaskListItem.DueGroup lastSection;
	LoadMoreItem loadMoreItem;
	private Resources resources;
	private TaskWidgetLoader taskLoader;
	private Queue<LoadType> pendingLoads;
	private List<TaskListItem> rows;
	private int widgetId;
	private boolean busy;
	private int widgetType = 0;
    private boolean showOnlyToday;

	/**
	 * Also runs as the constructor's last step, so widgetType and showOnlyToday must already be
	 * set for createQuery to use them.
	 */
	private void reset() {
		pendingLoads = new LinkedList<LoadType>();
		busy = false;

		rows = new ArrayList<TaskListItem>();
		taskLoader = new TaskWidgetLoader(createQuery());
		taskLoader.addListener(this);
		lastSection = null;
	}

	private static enum LoadType {
		REFRESHING, NEXT_PAGE;
	}

	private TaskListFilter createQuery() {
	    TaskListFilter taskListFilter;
	    
	    // Type 1 lists delegated tasks; 0 or any other value lists the user's own tasks.
	    if (widgetType == 1){
	        taskListFilter = new TaskListFilter(TaskListFilter.TaskListType.MY_DELEGATED_TASKS);
	    } else {
	        taskListFilter = new TaskListFilter(TaskListFilter.TaskListType.MY_TASKS);
	    }
	    
	    if (showOnlyToday){
	        taskListFilter.withOnlyToday();
	    }

		return taskListFilter;
	}

	public TasksAppWidgetListModel(Context context, int appWidgetId) {
		this.resources = context.getResources();
		this.widgetId = appWidgetId;
		// Both settings are stored per widget, with the widget id appended to the key, and default
		// to type 0 and all dates.
		widgetType = PreferenceManager.getDefaultSharedPreferences(context).getInt("com.jalsalio.TASKS_APP_WIDGET_TYPE"+widgetId, 0);
        showOnlyToday = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("com.jalsalio.TASKS_APP_WIDGET_SHOW_ONLY_TODAY"+widgetId, false);
        
		loadMoreItem = new LoadMoreItem(resources);

		reset();
	}

	@Override
	public void onResult(TaskLoadResult event) {

		List<TaskListItem> temporary = new ArrayList<TaskListItem>();

		// Results are matched to requests in FIFO order, so each loader result must answer the
		// oldest pending refresh or next-page call.
		LoadType loadType = pendingLoads.remove();

		if (loadType != null && loadType == LoadType.REFRESHING) {
			/*
			 * When refreshing reset the last section because its no longer
			 * relevant
			 */
			lastSection = null;
		}

		for (Task task : event.getItems()) {
			// A group string that matches none of the checks below leaves the task under LATER.
			DueGroup section = DueGroup.LATER;

			if (isOverdue(task)) {
				section = DueGroup.OVERDUE;
			} else if (isToday(task)) {
				section = DueGroup.TODAY;
			} else if (isTomorrow(task)) {
				section = DueGroup.TOMORROW;
			} else if (isUpcoming(task)) {
				section = DueGroup.UPCOMMING;
			} else if (isLater(task)) {
				section = DueGroup.LATER;
			}

			// E.g. a first page grouped today, today, tomorrow gives a TODAY header, two tasks, a
			// TOMORROW header and a task; a next page grouped tomorrow, later adds its task with
			// no header, then a LATER header and a task.
			if (lastSection == null) {
				temporary.add(new SectionHeaderItem(resources, section));
				lastSection = section;
			} else if (lastSection != section) {
				temporary.add(new SectionHeaderItem(resources, section));
				lastSection = section;
			}

			temporary.add(new TaskItem2(resources, section, task));
		}

		// Remove the load more item
		rows.remove(loadMoreItem);

		if (loadType != null && loadType == LoadType.REFRESHING) {
			// Reset list when refreshing
			rows = temporary;
		} else if (loadType != null && loadType == LoadType.NEXT_PAGE) {
			rows.addAll(temporary);
		}

		// The load-more row is added back after the merge, so it is last and appears once.
		if (event.hasMore()) {
			rows.add(loadMoreItem);
		}
		
        publish(widgetId);
	}

	public void refresh() {
		pendingLoads.add(LoadType.REFRESHING);
		taskLoader.refresh();
	}

	public void reloadWidget(){
        taskLoader.removeListener(this);
        reset();
        publish(widgetId);
    }
	
	public void markBusy() {
		busy = true;
	}

	public void getNextPage() {
		pendingLoads.add(LoadType.NEXT_PAGE);
		taskLoader.getNextPage();
	}

	public List<TaskListItem> getRows() {
		// Returns a copy, so callers can iterate while later results replace or extend rows.
		return new ArrayList<TaskListItem>(rows);
	}

	/**
	 * 
	 * @return the type of the widget configuration
	 */
	public int getWidgetType() {
		return this.widgetType;
	}


	public boolean isBusy() {
		return busy;
	}

	protected boolean isLater(Task task) {
		return task.getGroup().equals("later");
	}

	protected boolean isOverdue(Task task) {
		return task.getGroup().equals("overdue");
	}

	protected boolean isToday(Task task) {
		return task.getGroup().equals("today");
	}

	protected boolean isTomorrow(Task task) {
		return task.getGroup().equals("tomorrow");
	}

	protected boolean isUpcoming(Task task) {
		return task.getGroup().equals("upcoming");
	}

}
