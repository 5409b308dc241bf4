package com.jalsalio.sdk.domain.question;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A question asked in a status or comment: its options, how many chose each option, and the
 * user's own answer ("question_option_id" in "answer_by_current_user").
 */
public class Question {

	public static class Option {

		private Long question_option_id;
		private String text;

		public Long getQuestionOptionId() {
			return question_option_id;
		}

		public String getText() {
			return text;
		}
	}

	private Long question_id;
	private String text;
	private List<Option> options;
	private Map<Long, Integer> answer_counts;
	private Map<String, Long> answer_by_current_user;

	public Long getQuestionId() {
		return question_id;
	}

	public String getText() {
		return text;
	}

	public List<Option> getOptions() {
		// Missing options give a new empty list, which is not stored.
		return options != null ? options : new ArrayList<Option>();
	}

	/**
	 * @return the number of answers by option id; the map can be changed.
	 */
	public Map<Long, Integer> getAnswerCounts() {
		if (answer_counts == null) {
			// Created and kept, so callers can change counts in place.
			answer_counts = new HashMap<Long, Integer>();
		}
		return answer_counts;
	}

	/**
	 * @return the user's answer; the map can be changed.
	 */
	public Map<String, Long> getAnswerByCurrentUser() {
		if (answer_by_current_user == null) {
			answer_by_current_user = new HashMap<String, Long>();
		}
		return answer_by_current_user;
	}

	public void setAnswerByCurrentUser(Map<String, Long> answerByCurrentUser) {
		// Null is accepted; the getter then creates a new empty map.
		this.answer_by_current_user = answerByCurrentUser;
	}

	/**
	 * @return a copy whose answer counts and user answer can change without changing this question.
	 */
	public Question makeClone() {
		Question clone = new Question();
		clone.question_id = question_id;
		clone.text = text;
		// A new list holding the same Option objects.
		clone.options = options != null ? new ArrayList<Option>(options) : null;
		// Copies through the getters, so the clone's maps are never null. As a side effect, this
		// question also gets empty maps created.
		clone.answer_counts = new HashMap<Long, Integer>(getAnswerCounts());
		clone.answer_by_current_user = new HashMap<String, Long>(getAnswerByCurrentUser());
		return clone;
	}

}
