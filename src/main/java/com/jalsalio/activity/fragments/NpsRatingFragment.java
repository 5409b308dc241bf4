/*
 * Lets the user pick a rating on a seek bar, where each step of 100 in progress is one rating and
 * picks one of eleven labels to highlight. onCreate allocates the label array and onCreateView
 * binds the labels and selects 5. The seek bar callbacks move the highlight and, on release, snap
 * the bar to the exact multiple of 100. Submit is enabled when the bar is first touched, and a
 * submit passes the selected rating to callbacks.showPosition.
 */
package com.jalsalio.activity.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalsalio.R;

public class NpsRatingFragment extends PromotionFragment implements
		SeekBar.OnSeekBarChangeListener {

	public static NpsRatingFragment newInstance() {
		NpsRatingFragment fragment = new NpsRatingFragment();
		return (fragment);
	}

	private TextView[] ratingViews;
	private int selectedRating;

	/**
	 * The old label is deselected before the new rating is computed, so only one label is selected
	 * at a time. When update is true the bar snaps; the resulting progress change maps back to the
	 * same rating.
	 */
	private void updateSelection(SeekBar bar, boolean update) {
		ratingViews[selectedRating].setSelected(false);
		selectedRating = progressToRating(bar.getProgress());
		ratingViews[selectedRating].setSelected(true);
		if (update) {
			bar.setProgress(100 * selectedRating);
		}
	}

	@Override
	public void onReady() {
		setSubmitClickable(true);
	}

	@Override
	public void onSubmit() {
		setSubmitClickable(false);
		callbacks.showPosition(selectedRating);
	}

	/**
	 * Rounds to the nearest hundred, with halves rounding up: 449 gives 4, 450 gives 5 and 1000
	 * gives 10.
	 */
	public int progressToRating(int progress) {
		int score = progress / 100;
		if (progress % 100 >= 50) {
			score++;
		}
		return score;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setTitle(promotion.getDisplayData().getRatingTitle());
		setSubmitText(promotion.getDisplayData().getSubmitTitle());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Eleven slots, one per rating from 0 to 10. It is allocated here so onCreateView can fill
		// it.
		ratingViews = new TextView[11];
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fra_promotion_nps, container,
				false);
		bindViews(view);
		ratingViews[0] = (TextView) view.findViewById(R.id.zero);
		ratingViews[1] = (TextView) view.findViewById(R.id.one);
		ratingViews[2] = (TextView) view.findViewById(R.id.two);
		ratingViews[3] = (TextView) view.findViewById(R.id.three);
		ratingViews[4] = (TextView) view.findViewById(R.id.four);
		ratingViews[5] = (TextView) view.findViewById(R.id.five);
		ratingViews[6] = (TextView) view.findViewById(R.id.six);
		ratingViews[7] = (TextView) view.findViewById(R.id.seven);
		ratingViews[8] = (TextView) view.findViewById(R.id.eight);
		ratingViews[9] = (TextView) view.findViewById(R.id.nine);
		ratingViews[10] = (TextView) view.findViewById(R.id.ten);
		// The default rating and the highlighted label start in agreement at 5.
		selectedRating = 5;
		ratingViews[5].setSelected(true);

		SeekBar bar = (SeekBar) view.findViewById(R.id.rate_bar);
		bar.setOnSeekBarChangeListener(this);
		return view;
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// Runs for both user and programmatic changes, so the highlight follows a drag without
		// snapping the bar mid-drag.
		updateSelection(bar, false);
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
		// Submit stays as the layout set it until the bar is touched for the first time.
		setSubmitEnabled(true);
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		// Releasing at 730 selects rating 7 and moves the bar to 700.
		updateSelection(bar, true);
	}

}
