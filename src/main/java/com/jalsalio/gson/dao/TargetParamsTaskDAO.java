/*
 * Target parameters for a task, with the id written as "task_id". E-mail assignment is always
 * allowed because the constructor passes true.
 */
package com.jalsalio.gson.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TargetParamsTaskDAO extends TargetParamsDAO {

	@Expose
	@SerializedName("task_id")
	private int mTaskId;

	public TargetParamsTaskDAO(String target, int taskId) {
		super(target, true); // allow email "assign" for tasks
		this.mTaskId = taskId;
	}
}
