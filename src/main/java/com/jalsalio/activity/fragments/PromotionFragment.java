package com.jalsalio.activity.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.gson.dto.Promotion;

import view.ItemView;

/**
 * Base for promotion screens. The host activity must implement ItemView, and
 * subclass layouts must contain the headline, dismiss, title and submit views used by bindViews.
 */
public abstract class PromotionFragment extends BaseFragment implements
		View.OnClickListener {

	protected ItemView callbacks;
	protected Promotion promotion;

	private TextView titleView;
	private TextView headlineView;
	private Button submitButton;

	/**
	 * Subclasses call this from onCreateView, before any setter that touches these views.
	 */
	public void bindViews(View view) {
		headlineView = (TextView) view.findViewById(R.id.promotion_headline);
		view.findViewById(R.id.promotion_dissmiss).setOnClickListener(this);
		titleView = (TextView) view.findViewById(R.id.promotion_title);
		submitButton = (Button) view.findViewById(R.id.promotion_submit);
		submitButton.setOnClickListener(this);
	}

	public abstract void onReady();

	public abstract void onSubmit();

	@Override
	public abstract View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	protected void setHeadline(String headline) {
		headlineView.setText(headline);
	}

	protected void setSubmitClickable(boolean clickable) {
		submitButton.setClickable(clickable);
	}

	protected void setSubmitEnabled(boolean enabled) {
		submitButton.setEnabled(enabled);
	}

	protected void setSubmitText(String text) {
		submitButton.setText(text);
	}

	protected void setSubmitVisibility(int visibility) {
		submitButton.setVisibility(visibility);
	}

	protected void setTitle(String title) {
		titleView.setText(title);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A ClassCastException is thrown if the activity does not implement
		// ItemView. promotion stays null until this runs, so subclasses must call
		// super first.
		callbacks = (ItemView) getActivity();
		promotion = callbacks.getModel();
		setHeadline(promotion.getDisplayData().getHeadline());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Dismiss asks the host to refresh; its behaviour is outside this class.
		case R.id.promotion_dissmiss:
			callbacks.refresh();
			break;
		case R.id.promotion_submit:
			onSubmit();
			break;
		}
	}

}
