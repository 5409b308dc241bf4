/*
 * Holds the thirteen strings that PromotionDTO nests under its "display_data" key, each filled by
 * Gson from the JSON key named in its annotation. Every getter returns its field as parsed, so a
 * key missing from the response yields null. The keys cover a title, text, image URL, and an
 * action title and URL. They also cover headline, rating, submit and send titles, plus separate
 * high and low feedback titles and texts.
 */
package com.jalsalio.gson.dto;

import com.google.gson.annotations.SerializedName;

public class DisplayDataDTO {

	@SerializedName("title")
	private String mTitle;

	@SerializedName("text")
	private String mText;

	/**
	 * Kept as the raw URL string, which nothing here loads or checks.
	 */
	@SerializedName("image_url")
	private String mImageUrl;

	@SerializedName("action_title")
	private String mActionTitle;

	@SerializedName("action_url")
	private String mActionUrl;

	@SerializedName("headline")
	private String mHeadline;

	@SerializedName("rating_title")
	private String mRatingTitle;

	@SerializedName("submit_title")
	private String mSubmitTitle;

	@SerializedName("high_feedback_title")
	private String mHighFeedbackTitle;

	@SerializedName("high_feedback_text")
	private String mHighFeedbackText;

	@SerializedName("low_feedback_text")
	private String mLowFeedbackText;

	@SerializedName("low_feedback_title")
	private String mLowFeedbackTitle;
	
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
