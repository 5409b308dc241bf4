/*
 * Completes or reopens a task. Each action first starts the matching API request, and then,
 * without waiting for the reply, runs UpdateTaskThread with the expected value for mTaskId. When
 * the server answers with a code of 400 or more, the receiver starts another UpdateTaskThread with
 * the failure flag set and the opposite value. Activity, API and listener come from
 * PodioDataHelper.
 */
package com.jalsalio.activity.datahelpers;

import android.os.Handler;

import com.jalsalio.activity.PodioActivity;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.service.receiver.LiveDataReceiver;

import org.codehaus.jackson.JsonNode;

/**
 * Handles tasks interactions
 * 
 */
public class TaskDataHelper extends PodioDataHelper {

	/**
	 * Task targeted by both requests; after the two-argument constructor it stays 0 until
	 * setTaskId is called.
	 */
	private int mTaskId;

	public TaskDataHelper(PodioActivity activity,OnDataChangedListener dataHelpListener) {
		super(activity, dataHelpListener);
		mAPI = PodioApplication.getAPI();
	}


	public TaskDataHelper(PodioActivity activity, OnDataChangedListener dataHelpListener, int taskId) {
		super(activity, dataHelpListener);
		mTaskId = taskId;
	}
	
	public void completeTask() {
		
		mActivity.startAPIService(mAPI.completeTask(mTaskId, new LiveDataReceiver(
				new Handler(),
				mActivity) {

			@Override
			public void onChildPostExecute(JsonNode response) {

			}

			@Override
			public void onServerResponse(int responseCode, String response) {

				// Here a code of exactly 400 also counts as an error. The revert passes false, the
				// opposite of the true that completeTask hands to its own update.
				if (responseCode >= 400) {
					// Revert the local change on an error response.
					// Errors start from 400 and above. 
					new UpdateTaskThread(TaskDataHelper.this.mActivity, TaskDataHelper.this.mTaskId, true,
							TaskDataHelper.this.mDataChangedListener).execute(false);
				}
			}

			@Override
			public boolean onFailure(boolean handledFailure, JsonNode response) {
				return false;
			}
		}));
		
		// Runs right after the request is queued, so the listener can be told of the change before
		// the server has replied.
		new UpdateTaskThread(mActivity, mTaskId, false, mDataChangedListener).execute(true);		
	}
	
	public void incompleteTask() {
		
		mActivity.startAPIService(mAPI.incompleteTask(mTaskId, new LiveDataReceiver(
				new Handler(),
				mActivity) {

			@Override
			public void onChildPostExecute(JsonNode response) {

			}

			@Override
			public void onServerResponse(int responseCode, String response) {

				// The revert passes true, the opposite of the false that incompleteTask hands to
				// its own update.
				if (responseCode >= 400) {
					// Revert the local change on an error response.
					// Errors start from 400 and above. 
					new UpdateTaskThread(TaskDataHelper.this.mActivity, TaskDataHelper.this.mTaskId, true,
							TaskDataHelper.this.mDataChangedListener).execute(true);
				}
			}

			@Override
			public boolean onFailure(boolean handledFailure, JsonNode response) {
				return false;
			}
		}));
		
		new UpdateTaskThread(mActivity, mTaskId, false, mDataChangedListener).execute(false);		
	}
	
	public void setTaskId(int taskId) {
		mTaskId = taskId;
	}
	
}
