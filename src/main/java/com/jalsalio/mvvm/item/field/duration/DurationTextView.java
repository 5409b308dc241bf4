package com.jalsalio.mvvm.item.field.duration;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;

/**
 * Read-only display of the formatted duration.
 */
public class DurationTextView extends FieldBlockView {

	private DurationField model;

	private TextView textView;
	
	public DurationTextView(Context context) {
		super(context);
	}

	public DurationTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DurationTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void initViews() {
		View durationView = inflate(getContext(), R.layout.app_field_duration, this);
		textView = (TextView) durationView.findViewById(R.id.duration);
	}

	@Override
	public void refreshViews() {
		textView.setText(model != null ? model.getFormatted() : "");
	}

	@Override
	protected boolean hasLabelIcon() {
		return false;
	}

	@Override
	protected void setup(FieldViewModel model) {
		this.model = (DurationField) model;
		// Fails with a ClassCastException unless the model is a DurationField; the text is taken
		// here and reformatted from the model when the views are refreshed.
		this.textView.setText(this.model.getFormatted());
	}
}
