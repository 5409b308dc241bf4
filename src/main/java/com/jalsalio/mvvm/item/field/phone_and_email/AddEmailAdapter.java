/*
 * Shows the contact rows being edited. Each row has its label, its value and a remove button, and
 * the button drops the row from both this adapter and the field.
 */
package com.jalsalio.mvvm.item.field.phone_and_email;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalsalio.R;

import java.util.List;

public class AddEmailAdapter extends ContactItemAdapter {

	public AddEmailAdapter(Context context, PhoneEmailField field, List<ContactItem> items) {
		super(context, field, items);
	}

	/**
	 * These are cached child views. createView stores them as the row's tag so that bindView skips
	 * the lookups.
	 */
	private static class AddEmailViewHolder {

		View removeButton;
		TextView value;
		TextView type;
	}

	private void initViews(AddEmailViewHolder holder, View v) {
		holder.removeButton = v.findViewById(R.id.remove_btn);
		holder.type = (TextView) v.findViewById(R.id.type);
		holder.value = (TextView) v.findViewById(R.id.value);
	}

	@Override
	protected void bindView(final ContactItem item, View view) {
		AddEmailViewHolder holder = (AddEmailViewHolder) view.getTag();
		holder.type.setText(item.getLabel() + ":");
		holder.value.setText(item.getValue());
		// The listener is replaced on every bind because recycled rows get rebound to other items,
		// so it must capture the item shown now. Without this, tapping remove could drop a row
		// that is no longer displayed.
		holder.removeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeItem(item);
			}
		});
	}
	
	@Override
	protected View createView() {
		View view = getInflater().inflate(R.layout.app_field_item_phone_email_add, null);
		AddEmailViewHolder holder = new AddEmailViewHolder();
		initViews(holder, view);
		view.setTag(holder);
		return view;
	}
}
