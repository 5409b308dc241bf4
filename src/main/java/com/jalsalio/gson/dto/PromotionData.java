/*
 * Holds a promotion's display texts as plain strings read from snake_case JSON keys. These are a
 * headline, title, text, image URL, action title and URL, rating, submit and send-feedback titles,
 * and separate title and text pairs for high and low feedback. It has no setters or logic, and
 * each getter returns its field unchanged, so any missing key yields null.
 */
package com.jalsalio.gson.dto;

import com.google.gson.annotations.SerializedName;

public class PromotionData {

	/**
	 * The high and low feedback pairs are separate fields, and nothing here chooses between them.
	 */
	@SerializedName("high_feedback_title")
	private String mHighFeedbackTitle;

	@SerializedName("action_title")
	private String mActionTitle;

	@SerializedName("rating_title")
	private String mRatingTitle;

	@SerializedName("text")
	private String mText;

	@SerializedName("low_feedback_title")
	private String mLowFeedbackTitle;

	@SerializedName("headline")
	private String mHeadline;

	@SerializedName("action_url")
	private String mActionUrl;

	@SerializedName("low_feedback_text")
	private String mLowFeedbackText;

	@SerializedName("high_feedback_text")
	private String mHighFeedbackText;

	@SerializedName("image_url")
	private String mImageUrl;

	@SerializedName("title")
	private String mTitle;

	@SerializedName("submit_title")
	private String mSubmitTitle;

	@SerializedName("send_feedback_title")
	private String mSendFeedbackTitle;

	public String getActionTitle() {
		return mActionTitle;
	}

	public String getActionUrl() {
		return mActionUrl;
	}

	public String getHeadline() {
		return mHeadline;
	}

	public String getHighFeedbackText() {
		return mHighFeedbackText;
	}

	public String getHighFeedbackTitle() {
		return mHighFeedbackTitle;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public String getLowFeedbackText() {
		return mLowFeedbackText;
	}

	public String getLowFeedbackTitle() {
		return mLowFeedbackTitle;
	}

	public String getRatingTitle() {
		return mRatingTitle;
	}

	public String getSendFeedbackTitle() {
		return mSendFeedbackTitle;
	}

	public String getSubmitTitle() {
		return mSubmitTitle;
	}

	public String getText() {
		return mText;
	}

	public String getTitle() {
		return mTitle;
	}
}
