/*
 * Shows a comment count by inflating a layout into this LinearLayout and exposing its text view
 * through the public commentNoView field, which callers write the count into. Both constructors
 * inflate the same layout. The field is only filled once the layout's text view can be looked up.
 */
package com.jalsalio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalio.R;

public class CommentIndicator extends LinearLayout {

	private LayoutInflater inflater;
	/**
	 * Written to directly by owners; stays null if no inflater was available, because inflation
	 * and lookup are skipped then.
	 */
	public TextView commentNoView;

	public CommentIndicator(Context context) {
		super(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater != null) {
			inflater.inflate(R.layout.comment_indicator, this);
			commentNoView = (TextView) findViewById(R.id.comment_no_txt);
		}
	}

	public CommentIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater != null) {
			inflater.inflate(R.layout.comment_indicator, this);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Runs only when this view is itself inflated from XML; the context-only constructor sets
		// the field directly.
		commentNoView = (TextView) findViewById(R.id.comment_no_txt);
	}

}
