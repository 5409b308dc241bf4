package com.jalsalio.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * An AutoCompleteTextView that performs filtering whenever it gains focus or
 * is clicked, regardless of how much has been typed.
 * 
 * A new filtering is not started while a previous one is still running.
 */
public class PodioAutoCompleteTextView extends AutoCompleteTextView {

	private boolean filteringEmpty;
	private boolean enoughToFilter;
	
	
	public PodioAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PodioAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PodioAutoCompleteTextView(Context context) {
		super(context);
		init();
	}

	private void init() {
		// A threshold of 1 is set, but enoughToFilter is overridden and ignores the text length.
		this.setThreshold(1);
		filteringEmpty = false;
		enoughToFilter = false;
	}

	/**
	 * Enough to filter is true while the view has focus, so we don't care how
	 * much has been typed in the textbox.
	 */
	@Override
	public boolean enoughToFilter() {
		return enoughToFilter;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Filtering is allowed only while focused, so typing into an unfocused view does not open
		// suggestions.
		enoughToFilter = focused;
		if (focused) {
			performFiltering(getText(), 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Filtering starts on each finger lift, so tapping an already focused field shows the
		// suggestions again.
		if (event.getAction() == MotionEvent.ACTION_UP && isFocusable()) {
			performFiltering(getText(), 0);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Only starts filtering when no other filtering is in progress.
	 */
	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		// The flag blocks a second filtering until onFilterComplete clears it; if a filter never
		// completes, no later filtering starts.
		if (!filteringEmpty) {
			filteringEmpty = true;
			super.performFiltering(text, keyCode);
		}
	}

	@Override
	public void onFilterComplete(int count) {
		super.onFilterComplete(count);
		filteringEmpty = false;
	}

	/**
	 * Child views' saved state is not restored, so text is not brought back from saved instance
	 * state.
	 */
	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
	}
}
