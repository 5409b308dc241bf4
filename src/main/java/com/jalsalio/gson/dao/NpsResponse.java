/*
 * A mutable holder for feedback text, an nps id and a score, filled by Gson from "feedback",
 * "nps_id" and "score" or set through the setters.
 */
package com.jalsalio.gson.dao;

import com.google.gson.annotations.SerializedName;

public class NpsResponse {

	@SerializedName("feedback")
	private String mFeedback;

	@SerializedName("nps_id")
	private int mNpsId;

	@SerializedName("score")
	private int mScore;

	public String getFeedback() {
		return mFeedback;
	}

	public int getNpsId() {
		return mNpsId;
	}

	public int getScore() {
		return mScore;
	}

	public void setFeedback(final String feedback) {
		mFeedback = feedback;
	}

	public void setNpsId(final int npsId) {
		mNpsId = npsId;
	}

	public void setScore(final int score) {
		mScore = score;
	}
}
