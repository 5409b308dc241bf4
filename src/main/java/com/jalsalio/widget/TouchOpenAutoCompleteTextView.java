package com.jalsalio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * An AutoCompleteTextView that opens its popup when touched.
 */
public class TouchOpenAutoCompleteTextView extends AutoCompleteTextView {

	public TouchOpenAutoCompleteTextView(Context context) {
		super(context);
		initThreshold();
	}

	public TouchOpenAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initThreshold();
	}

	public TouchOpenAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initThreshold();
	}

	private void initThreshold() {
		setThreshold(1);
	}

	/**
	 * Always true, so filtering and the popup work even when the field is empty.
	 */
	@Override
	public boolean enoughToFilter() {
		return true;
	}

	@Override
	public void onFilterComplete(int count) {
		super.onFilterComplete(count);

		// Make sure the popup shows up when the filter returns results.
		if (!this.isPopupShowing() && count > 0 && this.hasFocus() && this.hasWindowFocus()) {
			this.showDropDown();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = super.onTouchEvent(event);

		// On finger lift, filter the current text so the popup opens.
		if (event.getAction() == MotionEvent.ACTION_UP && !this.isPopupShowing() && this.isFocused()
		        && this.hasWindowFocus()) {
			if (this.getFilter() != null) {
				// Starts a filter for the current text, even an empty one; the result shows up in
				// onFilterComplete.
				performFiltering(this.getText(), 0);
			}
		}

		return ret;
	}

}
