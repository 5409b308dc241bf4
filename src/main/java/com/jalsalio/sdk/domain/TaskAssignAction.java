package com.jalsalio.sdk.domain;

/**
 * A task given to someone: the profile it was assigned to.
 */
public class TaskAssignAction extends TaskAction {

	private UserProfile profile;

	/**
	 * The assignee; null when the action was sent without a profile.
	 */
	public UserProfile getProfile() {
		return profile;
	}

}
