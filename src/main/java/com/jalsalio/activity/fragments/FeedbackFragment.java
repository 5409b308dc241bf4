/*
 * Shows a feedback prompt whose title and body come from the promotion's display data. It switches
 * to the low-score title and text when the data source's score is below 9, and enables the submit
 * button only while the input holds text. Views are bound in onCreateView and filled in
 * onActivityCreated. A submit makes the button unclickable and hands the typed text to
 * callbacks.setTitle.
 */
package com.jalsalio.activity.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsalio.R;

public class FeedbackFragment extends PromotionFragment implements
		TextWatcher {

	public static FeedbackFragment newInstance() {
		FeedbackFragment fragment = new FeedbackFragment();
		return (fragment);
	}

	private TextView feedbackText;
	private EditText feedbackInput;

	@Override
	public void onReady() {
		setSubmitClickable(true);
	}

	@Override
	public void onSubmit() {
		// In this class only onReady makes the button clickable again.
		setSubmitClickable(false);
		callbacks.setTitle(feedbackInput.getText().toString());
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Typing "a" gives length 1 and enables submit; deleting back to an empty field disables
		// it.
		if (s.length() > 0) {
			setSubmitEnabled(true);
		} else {
			setSubmitEnabled(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Must come first: callbacks and promotion are null until the base class assigns them
		// here.
		super.onActivityCreated(savedInstanceState);

		String feedbackTitle = promotion.getDisplayData()
				.getHighFeedbackTitle();
		String feedbackTextStr = promotion.getDisplayData().getHighFeedbackText();
		// A score of 9 keeps the high texts; 8 or lower replaces both the title and the text with
		// the low variants.
		if (callbacks.getDataSource().getScore() < 9) {
			feedbackTitle = promotion.getDisplayData()
					.getLowFeedbackTitle();
			feedbackTextStr = promotion.getDisplayData()
					.getLowFeedbackText();
		}
		setTitle(feedbackTitle);
		feedbackText.setText(feedbackTextStr);
		setSubmitText(promotion.getDisplayData().getSendFeedbackTitle());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fra_promotion_send_feedback,
				container, false);
		bindViews(view);
		// Bound here because onActivityCreated, which runs after onCreateView, writes into it.
		feedbackText = (TextView) view.findViewById(R.id.promotion_text);
		feedbackInput = (EditText) view.findViewById(R.id.promotion_feedback);
		// Every edit of the input runs afterTextChanged, which keeps the submit state in step with
		// the text.
		feedbackInput.addTextChangedListener(this);
		return view;
	}

}
