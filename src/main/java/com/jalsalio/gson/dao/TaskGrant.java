/*
 * A grant for a task id, serialized as "task_id", that always passes true as the
 * allow-email-assignment flag.
 */
package com.jalsalio.gson.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TaskGrant extends GrantBase {

	@SerializedName("task_id")
	@Expose
	private int mTaskId;

	public TaskGrant(String target, int taskId) {
		super(target, true);
		mTaskId = taskId;
	}

}
