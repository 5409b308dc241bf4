/*
 * Holds the per-category hit counts that Gson reads from the "counts" object of a SearchV2DTO
 * response; each count stays 0 when its key is missing.
 */
package com.jalsalio.gson.dto;

import com.google.gson.annotations.SerializedName;

public class SearchV2CountDTO {

	@SerializedName("status")
	private long statusCount = 0;

	@SerializedName("conversation")
	private long conversationCount = 0;

	@SerializedName("app")
	private long appCount = 0;

	@SerializedName("file")
	private long fileCount = 0;

	@SerializedName("item")
	private long itemCount = 0;

	@SerializedName("profile")
	private long profileCount = 0;

	@SerializedName("task")
	private long taskCount = 0;

	/**
	 * Adds all seven category counts; for example, status 2, item 5 and task 3 with the rest at 0
	 * gives 10.
	 */
	public long getAllCount() {
		return taskCount + profileCount + itemCount + fileCount + appCount
				+ conversationCount + statusCount;
	}

	public long getAppCount() {
		return appCount;
	}

	public long getConversationCount() {
		return conversationCount;
	}

	public long getFileCount() {
		return fileCount;
	}

	public long getItemCount() {
		return itemCount;
	}

	public long getProfileCount() {
		return profileCount;
	}

	public long getStatusCount() {
		return statusCount;
	}

	public long getTaskCount() {
		return taskCount;
	}
}
