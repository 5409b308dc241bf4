package com.jalsalio.sdk.domain;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A task: its text, who is responsible, when it is due, what it refers to, and its comments. The
 * API sends the due time as "yyyy-MM-dd HH:mm:ss" in UTC ("due_on") and, for a task due on a day
 * without a time, no "due_time".
 */
public class Task {

	public enum Status {
		active, completed, deleted;

		/**
		 * Aliases of the lowercase constants, so Status.ACTIVE == Status.active holds.
		 */
		public static final Status ACTIVE = active;
		public static final Status COMPLETED = completed;
	}

	/**
	 * The request body that creates or updates a task.
	 */
	public static class TaskDraft {

		private final String text;
		private String description;
		private List<Long> file_ids;

		/**
		 * "private" is a Java keyword, so the field takes another name and is mapped back for
		 * Gson.
		 */
		@SerializedName("private")
		private Boolean is_private;

		public TaskDraft(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setFileIds(List<Long> fileIds) {
			this.file_ids = fileIds;
		}

		public void setIsPrivate(boolean isPrivate) {
			this.is_private = isPrivate;
		}
	}

	private Long task_id;
	/**
	 * Dates are kept as sent, "yyyy-MM-dd HH:mm:ss" in UTC; nothing here parses them.
	 */
	private String text, description, group, due_on, due_time, link;
	private Status status;
	private User responsible, created_by;
	private Reference ref;
	private List<CommentDto> comments;

	@SerializedName("private")
	private Boolean is_private;

	public long getTaskId() {
		// -1 stands for a task sent without an id.
		return task_id != null ? task_id : -1L;
	}

	public String getText() {
		return text;
	}

	public String getDescription() {
		return description;
	}

	public Status getStatus() {
		return status;
	}

	public boolean isPrivate() {
		// False when the API left "private" out.
		return is_private != null && is_private;
	}

	/**
	 * @return the group the API sorts the task into by due date: "overdue", "today", "tomorrow",
	 *         "upcoming" or "later".
	 */
	public String getGroup() {
		return group;
	}

	/**
	 * @return the due time as sent, "yyyy-MM-dd HH:mm:ss" in UTC, or null when not due.
	 */
	public String getDueOnString() {
		return due_on;
	}

	public boolean hasDueTime() {
		// An empty due_time counts as no time, the same as a missing one: the task is due on a
		// day.
		return due_time != null && !due_time.isEmpty();
	}

	public String getLink() {
		return link;
	}

	public User getResponsible() {
		return responsible;
	}

	public User getCreatedBy() {
		return created_by;
	}

	public Reference getReference() {
		return ref;
	}

	public List<CommentDto> getComments() {
		return comments != null ? comments : new ArrayList<CommentDto>();
	}

}
