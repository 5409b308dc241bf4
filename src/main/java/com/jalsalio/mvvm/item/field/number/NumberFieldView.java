/*
 * Read-only view of a number field. setup puts the formatted value into one text view, and
 * refreshViews blanks it so a recycled view shows nothing stale. Formatting uses whatever grouping
 * the field's formatter has, which is on from its constructor unless setGroupingEnabled changed
 * it.
 */
package com.jalsalio.mvvm.item.field.number;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;

public class NumberFieldView
	extends FieldBlockView
{

	private TextView	valueText;

	private NumberField	field;


	public NumberFieldView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NumberFieldView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NumberFieldView(Context context) {
		super(context);
	}

	@Override
	protected boolean hasLabelIcon() {
		// Unlike the edit view, this one shows no label icon.
		return false;
	}

	@Override
	public void initViews() {
		View v = View.inflate(getContext(), R.layout.app_field_number, this);
		valueText = (TextView) v.findViewById(R.id.number);
	}
	
	@Override
	public void refreshViews() {
		valueText.setText("");
	}

	@Override
	protected void setup(FieldViewModel vm) {
		field = (NumberField) vm;
		// Shows an empty string when the field has no value or its first value is null.
		valueText.setText(field.getDisplayValue());
	}
}
