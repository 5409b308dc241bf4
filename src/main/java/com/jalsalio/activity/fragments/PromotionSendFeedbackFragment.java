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

/*
 * Ignore the TextWatcher unimplemented methods to: {@code onTextChanged(), beforeTextChanged()} 
 * please
 * 
 * Make sure you have taken a look at PromotionFragment 
 * 
 */
public class PromotionSendFeedbackFragment extends PromotionFragment implements TextWatcher {

	/*
	 * Main promotion text view
	 */
	private TextView mPromotionText;
	/*
	 * EditText containing feedback from the user
	 */
	private EditText mFeedbackText;
	
	/*
	 * Simple public Fragment initializer
	 */
	public static PromotionSendFeedbackFragment newInstance() {
		PromotionSendFeedbackFragment fragment = new PromotionSendFeedbackFragment();
		return fragment;
	}
	
	public void afterTextChanged(Editable text) {
		/*
		 * Enable Submit Button depending on characters count
		 */
		if (text.length() > 0) {
			// An entry of only whitespace still enables Submit, because the text is not trimmed.
			setSubmitButtonEnabled(true);
		}
		else {
			setSubmitButtonEnabled(false);			
		}
	}
	
	/*
	 * Ignore
	 */
	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	
	/*
	 * Set title according to the score
	 * 
	 * Relies on the score having been submitted before this fragment is shown
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		// Get Strings from {@code Promotion} object, high score texts by default
		String feedbackTitle, feedbackText;
		// Any score below 9 gets the low texts, so only 9 and 10 keep the high ones.
		feedbackTitle = mPromotion.getDisplayData().getHighFeedbackTitle();
		feedbackText = mPromotion.getDisplayData().getHighFeedbackText();
		
		// The score seems to be low -> accommodate the {@code feedbackTitle} & {@code feedbackText}
		// accordingly
		if (mPromotionController.getNps().getScore() < 9) {			
			feedbackTitle = mPromotion.getDisplayData().getLowFeedbackTitle();
			feedbackText = mPromotion.getDisplayData().getLowFeedbackText();
		}
		
		// Assign these to the Views
		setTitle(feedbackTitle);
		// mPromotionText is assigned in onCreateView, which runs before onActivityCreated, so it
		// is non-null here.
		mPromotionText.setText(feedbackText);
		setSubmitButtonText(mPromotion.getDisplayData().getSendFeedbackTitle());
	}
	
	public void onAPICallFail() {
		// Make the screen user-interactive
		setPromotionClickable(true);
	}

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}
	
	/*
	 * Create Promotion interface
	 * 	- attach a {@link TextWatcher} call-back to the inner {@code EditText}
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fra_promotion_send_feedback, container, false);
        
        // Init common Views via Promotion abstract superclass
        initializePromotionCommonViews(v);
        
        // Initialize EditText and add ourselves as a {@link TextWatcher}, the Submit Button state is
        // handled in {@link PromotionSendFeedbackFragment#afterTextChanged()}
        mPromotionText = (TextView) v.findViewById(R.id.promotion_text);
        mFeedbackText = (EditText) v.findViewById(R.id.promotion_feedback);
        // Submit is never disabled here, so it starts in whatever state the shared initialization
        // leaves it until the first edit.
        mFeedbackText.addTextChangedListener(this);
        
   		return v;
	}
	
	/*
	 * Collect comment from the {@code mFeedbackText}
	 */
	public void onSubmit() {
		
		setPromotionClickable(false);
		String submittedFeedback = mFeedbackText.getText().toString();
		// The text is sent untrimmed, exactly as typed.
		mPromotionController.submitFeedback(submittedFeedback);
	}
	
	/*
	 * Ignore
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) { }
}
