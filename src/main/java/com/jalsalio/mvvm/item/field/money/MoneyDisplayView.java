/*
 * Read-only view for a money field: it inflates the money layout, shows the field's display text
 * (currency code and formatted amount) in one text view, and clears that text when the view is
 * refreshed.
 */
package com.jalsalio.mvvm.item.field.money;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;

public class MoneyDisplayView extends FieldBlockView {

	private MoneyField data;

	private TextView valueView;

	public MoneyDisplayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MoneyDisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MoneyDisplayView(Context context) {
		super(context);
	}

	@Override
	public void initViews() {
		View rootView = View.inflate(getContext(), R.layout.app_field_money,
				this);
		valueView = (TextView) rootView.findViewById(R.id.value);
	}
	
	@Override
	public void refreshViews() {
		valueView.setText("");
	}

	@Override
	protected boolean hasLabelIcon() {
		return false;
	}

	@Override
	protected void setup(FieldViewModel data) {
		// The model must be a MoneyField, or this cast throws ClassCastException.
		this.data = (MoneyField) data;
		valueView.setText(this.data.getDisplayText());
	}
}
