/*
 * Pages tasks through a TaskModel instead of a receiver. cacheInBackground asks the model for the
 * next page, then waits up to 120 seconds on a semaphore. The wait ends when addPendingPage is
 * called with that page. addPendingPage appends the tasks, records whether more pages exist,
 * releases the waiting thread and pushes the full collection to the wrapped TaskListAdapter. The
 * append happens there, so appendCachedData has nothing to do.
 */
package com.jalsalio.activity.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.mvvm.taskappwidget.TaskModel;
import com.jalsalio.sdk.domain.Task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class EndlessTaskListAdapter extends EndlessAdapter {

	private Semaphore sem = new Semaphore(0);
	private boolean hasMorePages = true;
	private Collection<Task> tasks;
	private TaskModel taskModel;

	public EndlessTaskListAdapter(Collection<Task> tasks,
			TaskModel taskModel, boolean hasMorePages) {
		// The hasMorePages flag goes to EndlessAdapter to decide whether the pending row is shown
		// from the start.
		super(new TaskListAdapter(PodioApplication.getContext(), tasks), hasMorePages);
		// A private copy, so later addAll calls do not change the caller's collection.
		this.tasks = new ArrayList<Task>(tasks);
		this.taskModel = taskModel;
	}

	public void addPendingPage(Collection<Task> result, boolean hasMorePages) {
		tasks.addAll(result);
		this.hasMorePages = hasMorePages;
		// The release happens before the adapter refresh, so the background wait can end while the
		// tasks are still being set.
		sem.release();
		
		getWrappedAdapter().setTasks(tasks);
		getWrappedAdapter().notifyDataSetChanged();
	}

	@Override
	protected void appendCachedData() {
	}

	@Override
	protected boolean cacheInBackground() {
		try {
			taskModel.getNextPage();
			this.sem.tryAcquire(120, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// It's okay to ignore this one
		}
		// The flag given by the last addPendingPage call decides whether EndlessAdapter keeps
		// asking for pages.
		return hasMorePages;
	}

	@Override
	protected View getPendingView(ViewGroup parent) {
		LayoutInflater mInflater = LayoutInflater.from(PodioApplication
				.getContext());
		return mInflater.inflate(R.layout.list_view_loading_more, null);
	}

	@Override
	public TaskListAdapter getWrappedAdapter() {
		return (TaskListAdapter) super.getWrappedAdapter();
	}

	public void setCheckBoxClickListener(
			TaskListAdapter.CheckBoxClickListener checkBoxClickListener) {
		getWrappedAdapter().setCheckBoxClickListener(checkBoxClickListener);
	}

}
