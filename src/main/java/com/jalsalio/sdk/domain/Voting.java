package com.jalsalio.sdk.domain;

import java.util.List;

/**
 * A vote set up on an app's items: a question answered by choosing an answer or by stars.
 */
public class Voting {

	public enum VotingKind {
		answer, fivestar
	}

	private Long voting_id;
	private VotingKind kind;
	private String question;
	private List<VotingAnswer> answers;

	public long getVoting_id() {
		// -1 when the vote was sent without an id.
		return voting_id != null ? voting_id : -1L;
	}

	public VotingKind getKind() {
		// Null when absent or for a kind not listed.
		return kind;
	}

	public String getQuestion() {
		return question;
	}

	public List<VotingAnswer> getAnswers() {
		// May be null when the vote was sent without answers.
		return answers;
	}

}
