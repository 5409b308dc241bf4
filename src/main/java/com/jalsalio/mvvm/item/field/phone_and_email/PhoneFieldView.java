/*
 * Shows a field's rows read-only in a list, with each row built by an EmailAdapter, so tapping a
 * value launches its item. No add or remove controls are inflated.
 */
package com.jalsalio.mvvm.item.field.phone_and_email;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalsalio.R;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.widget.ScrollViewableListView;

import java.util.List;

public class PhoneFieldView extends FieldBlockView {

	private ScrollViewableListView list;

	public PhoneFieldView(Context context) {
		super(context);
	}

	public PhoneFieldView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhoneFieldView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void initViews() {
		View view = View.inflate(getContext(), R.layout.app_field_phone_email, this);
		list = (ScrollViewableListView) view.findViewById(R.id.rows);
	}

	@Override
	public void refreshViews() {
		// Detaches the adapter, so the list shows no rows from a previous field until setup runs.
		list.setAdapter(null);
	}

	@Override
	protected boolean hasLabelIcon() {
		return false;
	}

	@Override
	protected void setup(FieldViewModel fieldViewModel) {
		PhoneEmailField field = (PhoneEmailField) fieldViewModel;
		// The adapter gets a copy of the rows, so later changes to the field are not shown until
		// setup runs again.
		List<ContactItem> rows = field.getItems();

		EmailAdapter adapter = new EmailAdapter(getContext(), field, rows);
		list.setAdapter(adapter);
	}

}
