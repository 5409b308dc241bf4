package com.jalsalio.activity.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalsalio.R;

/*
 * 
 * Make sure you have taken a look at PromotionFragment 
 * 
 */
public class PromotionNPSFragment extends PromotionFragment implements SeekBar.OnSeekBarChangeListener {
	
	// TextViewes standing under the SeekBar
	private TextView[] mRateTextViewes;
	// Current rating score
	private int mScore;
	
	/*
	 * Simple public Fragment initializer
	 */
	public static PromotionNPSFragment newInstance() {
		PromotionNPSFragment fragment = new PromotionNPSFragment();
		return fragment;
	}
	
	/*
	 * Decide how much the SeekBar has to move to yield single score change
	 */
	public int convertSeekBarProgressToScore(int seekBarProgress) {
		// Each score spans 100 progress units, round to the nearest score
		int score = seekBarProgress / 100;
		// Rounds half up, so progress 249 gives score 2 and progress 250 gives score 3. The score
		// only stays within 0..10, the bounds of mRateTextViewes, while progress is at most 1049.
		if (seekBarProgress % 100 >= 50) {
			score++;
		}
		
		// No range check is done here, so any caller indexing mRateTextViewes relies on the
		// SeekBar maximum to keep the score under 11.
		return score;
	}
	
	/*
	 * Get NPS rating texts from the Promotion data source
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		
		// ID init done in the {@code onCreateView()} method
		super.onActivityCreated(savedInstanceState);
		
		// Get Strings from {@code Promotion} object
		String NPSTitle, NPSSubmit;
		// promotion must already be set by the superclass before this point, otherwise these
		// calls fail.
		NPSTitle = promotion.getDisplayData().getRatingTitle();
		NPSSubmit = promotion.getDisplayData().getSubmitTitle();

		// Assign these to Views
		setTitle(NPSTitle);
		setSubmitText(NPSSubmit);
	}
	
	public void onReady() {
		// Make the screen user-interactive
		setSubmitClickable(true);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Create State array, containing references to the eleven TextViewes shown under 
		// the seek bar, used to control the appearance of the selected number
		mRateTextViewes = new TextView[11];
	}
	
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fra_promotion_nps, container, false);
        
        // Views with common IDs
        bindViews(v);
        
        // Index order must equal the score value, because the array is indexed directly by mScore.
        mRateTextViewes[0] = (TextView) v.findViewById(R.id.zero);
        mRateTextViewes[1] = (TextView) v.findViewById(R.id.one);
        mRateTextViewes[2] = (TextView) v.findViewById(R.id.two);
        mRateTextViewes[3] = (TextView) v.findViewById(R.id.three);
        mRateTextViewes[4] = (TextView) v.findViewById(R.id.four);
        mRateTextViewes[5] = (TextView) v.findViewById(R.id.five);
        mRateTextViewes[6] = (TextView) v.findViewById(R.id.six);
        mRateTextViewes[7] = (TextView) v.findViewById(R.id.seven);
        mRateTextViewes[8] = (TextView) v.findViewById(R.id.eight);
        mRateTextViewes[9] = (TextView) v.findViewById(R.id.nine);
        mRateTextViewes[10] = (TextView) v.findViewById(R.id.ten);
        
        // Initially select 5 as a "starting value"
        mScore = 5;
        // Nothing here moves the SeekBar to progress 500, so the highlighted 5 and the bar
        // position agree only if the layout starts the bar there.
        mRateTextViewes[mScore].setSelected(true);
        
        // Init seekbar -> set onSeekBarChangeListener to this class
        SeekBar rateBar = (SeekBar) v.findViewById(R.id.rate_bar);
        rateBar.setOnSeekBarChangeListener(this);
        
        return v;
    }

    /*
     * On every progress change 
     * 		1) mark the corresponding TextView as selected (graphic)
     * 		2) set the logical {@code mScore} to selected number 
     */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Runs for programmatic changes as well, including the setProgress call in updateRate.
		// Passing false stops that call from snapping again and looping.
		updateRate(seekBar, false);
	}

	/*
	 * Enable the Submit Button to be clicked from now on
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Submit stays disabled until the user first touches the bar, so the untouched starting
		// score of 5 cannot be submitted.
		setSubmitEnabled(true);
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		// Snapping only when the finger lifts lets the bar slide freely while dragging, then
		// settles it on a whole score.
		updateRate(seekBar, true);
	}

	/*
	 * go through the host activity {@code callbacks}, submit the stored score
	 */
	public void onSubmit() {
		
		// Disable user interaction so that the user cannot press rapidly the Submit Button
		setSubmitClickable(false);
		// Interaction is enabled again only through onReady, so a successful call leaves the
		// screen locked.
		callbacks.showPosition(mScore);
	}

	/*
	 * Private method covering common actions accross Android public SEEK_BAR callbacks
	 * - adjusts the selected number state each time the SeekBar moves
	 * snap: when true, the SeekBar is moved to the exact position of the selected score
	 */
	private void updateRate(SeekBar seekBar, boolean snap) {
		
		// Mark former selected View as unmarked
		mRateTextViewes[mScore].setSelected(false);
		// Get current progress from seekbar
		int seekBarProgress = seekBar.getProgress();
		
		// Convert seek bar progress to score - usually lower than the progress itself
		mScore = convertSeekBarProgressToScore(seekBarProgress);
		
		// Mark currently score selected View 
		mRateTextViewes[mScore].setSelected(true);
		
		if (snap) {
			// Example: released at progress 730, mScore becomes 7 and the bar jumps to 700. This
			// setProgress fires onProgressChanged again, which settles on the same score without
			// snapping.
			seekBar.setProgress(mScore * 100);
		}
	}
}
