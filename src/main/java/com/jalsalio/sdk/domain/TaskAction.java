package com.jalsalio.sdk.domain;

/**
 * A change made to a task, as a stream activity shows it.
 */
public class TaskAction {

	/**
	 * Gson leaves the type null for an action name not listed here.
	 */
	public enum TaskActionType {
		complete, incomplete, assign, update_due_date, update_description, update_ref, update_text
	}

	private TaskActionType type;

	public TaskActionType getType() {
		return type;
	}

}
