/*
 * Reads, creates, updates, deletes and completes tasks. Task lists go through GetTaskFilter or
 * TaskQuery.Builder, whose toFilter turns the stored parameters into a GET on task/. The other
 * methods reach one task at task/{id}.
 */
package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.domain.Task;

public class TaskProvider extends Provider {

	public static class GetTaskFilter extends TaskQuery.Parameters<GetTaskFilter> {

		/**
		 * Has the same constants and values as the task list groupings. Each one sends its
		 * lower-case value, e.g. DUE_DATE sends due_date.
		 */
		public enum Grouping implements TaskQuery.Builder.Grouping {
			DUE_DATE("due_date"), CREATED_BY("created_by"), RESPONSIBLE("responsible"), APP("app"), SPACE("space"), ORG("org");

			private final String value;

			Grouping(String value) {
				this.value = value;
			}

			@Override
			public String getValue() {
				return value;
			}
		}

		public GetTaskFilter grouping(Grouping grouping) {
			// A null grouping is stored as a null value under grouping, and it overwrites any
			// grouping set before.
			return set("grouping", grouping != null ? grouping.getValue() : null);
		}

		@Override
		GetTaskFilter self() {
			return this;
		}
	}

	public ApiRequest<Task[]> getTasks(GetTaskFilter filter) {
		return get(filter.toFilter(), Task[].class);
	}

	public ApiRequest<Task[]> getTasks(TaskQuery.Builder query) {
		return get(query.toFilter(), Task[].class);
	}

	public ApiRequest<Task> getTask(long taskId) {
		return get(new Filter("task").addPathSegment(taskId), Task.class);
	}

	/**
	 * @param draft a Task.TaskDraft, sent as it is
	 */
	public ApiRequest<Task> createTask(Object draft) {
		return post(new Filter("task").endWithSlash(), draft, Task.class);
	}

	/**
	 * @param draft a Task.TaskDraft, sent as it is
	 */
	public ApiRequest<Task> updateTask(long taskId, Object draft) {
		return put(new Filter("task").addPathSegment(taskId), draft, Task.class);
	}

	public ApiRequest<Void> deleteTask(long taskId) {
		return delete(new Filter("task").addPathSegment(taskId));
	}

	public ApiRequest<Void> setTaskCompleted(long taskId, boolean completed) {
		// completed picks the last path segment: true posts to task/{id}/complete and false to
		// task/{id}/incomplete, both with no body.
		return post(new Filter("task").addPathSegment(taskId).addPathSegment(completed ? "complete" : "incomplete"), null, Void.class);
	}

}
