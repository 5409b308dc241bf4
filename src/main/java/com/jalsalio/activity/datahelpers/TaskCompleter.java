package com.jalsalio.activity.datahelpers;

import android.content.Intent;
import android.os.Handler;

import com.jalsalio.activity.MainDrawerActivity;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.service.receiver.MessageHandlerReceiver;

import org.codehaus.jackson.JsonNode;

/**
 * Marks a task as completed or uncompleted
 * 
 */
public class TaskCompleter extends DataHelper {

	/**
	 * Defaults to 0 when the two-argument constructor is used and setTaskId is never called.
	 */
	private int taskId;

	/**
	 * Initializes the task completer. Must be sure to call setTaskId before
	 * triggering complete/uncomplete
	 * 
	 * @param activity
	 *            The activity
	 * @param callback
	 *            The callback to inform of the change
	 */
	public TaskCompleter(MainDrawerActivity activity, Callback callback) {
		super(activity, callback);

		this.service = PodioApplication.getService();
	}

	/**
	 * Initializes the task completer
	 * 
	 * @param activity
	 *            The activity
	 * @param callback
	 *            The callback to inform of the change
	 * @param taskId
	 *            The id of the task to update
	 */
	public TaskCompleter(MainDrawerActivity activity, Callback callback,
			int taskId) {
		super(activity, callback);
		this.taskId = taskId;
	}

	/**
	 * Marks the task as completed
	 */
	public void complete() {
		// The local task row is updated at once, without waiting for the server. If the server
		// answers with a code of 400 or more, the row is rolled back to uncompleted.
		Intent completeIntent = service.markTaskComplete(taskId,
				new MessageHandlerReceiver(new Handler(), activity) {

					@Override
					public void onSuccess(JsonNode user) {
					}

					@Override
					public boolean handleError(boolean wasOffline, JsonNode error) {
						return false;
					}

					@Override
					public void onResult(int resultCode, String resultData) {
						if (resultCode >= 400) {
							// Reverse change
							new TaskGroupUpdater(activity, taskId, true,
									callback)
									.execute(false);
						}
					}
				});
		activity.handleIntent(completeIntent);

		// The optimistic local update runs with completed=false, so the callback is told the value
		// false.
		new TaskGroupUpdater(activity, taskId, false, callback).execute(true);
	}

	/**
	 * Marks the task as uncompleted
	 */
	public void uncomplete() {
		// This mirrors complete(): the local row is marked incomplete at once, and an error code
		// of 400 or more restores it to completed.
		Intent uncompleteIntent = service.markTaskIncomplete(taskId,
				new MessageHandlerReceiver(new Handler(), activity) {

					@Override
					public void onSuccess(JsonNode user) {
					}

					@Override
					public boolean handleError(boolean wasOffline, JsonNode error) {
						return false;
					}

					@Override
					public void onResult(int resultCode, String resultData) {
						if (resultCode >= 400) {
							// Reverse change
							new TaskGroupUpdater(activity, taskId, true,
									callback)
									.execute(true);
						}
					}
				});
		activity.handleIntent(uncompleteIntent);

		new TaskGroupUpdater(activity, taskId, false, callback).execute(false);
	}

	/**
	 * Sets the id for the task being acted upon. Must be set if complete or
	 * uncomplete is called without the id passed as a parameter.
	 * 
	 * @param taskId
	 *            The id of the task to act upon
	 */
	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}
}
