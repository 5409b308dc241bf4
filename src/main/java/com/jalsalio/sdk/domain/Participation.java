package com.jalsalio.sdk.domain;

/**
 * A participant's answer to a meeting invitation.
 */
public class Participation {

	/**
	 * Gson maps the API's status names onto these constants by name.
	 */
	public enum ParticipationStatus {
		invited, accepted, declined, tentative
	}

	private ParticipationStatus status;

	public Participation(ParticipationStatus status) {
		this.status = status;
	}

	public ParticipationStatus getStatus() {
		return status;
	}

}
