package com.jalsalio.sdk.domain;

/**
 * One answer a vote offers.
 */
public class VotingAnswer {

	private Long answer_id;
	private String text;

	public Long getAnswerId() {
		// Boxed and null when absent, unlike the -1 other ids here give.
		return answer_id;
	}

	public String getText() {
		return text;
	}

}
