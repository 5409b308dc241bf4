/*
 * Shows contact rows read-only, with label and value. Tapping the value launches the item with the
 * adapter's context, which for EmailItem opens a send intent and for PhoneItem opens the dialer.
 */
package com.jalsalio.mvvm.item.field.phone_and_email;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalsalio.R;

import java.util.List;

public class EmailAdapter extends ContactItemAdapter {

	public EmailAdapter(Context context, PhoneEmailField field, List<ContactItem> items) {
		super(context, field, items);
	}

	private static class EmailViewHolder {

		TextView value;
		TextView type;
	}
	
	private void initViews(EmailViewHolder holder, View view) {
		holder.type = (TextView) view.findViewById(R.id.type);
		holder.value = (TextView) view.findViewById(R.id.value);
	}

	@Override
	protected void bindView(final ContactItem item, View view) {
		EmailViewHolder holder = (EmailViewHolder) view.getTag();
		holder.type.setText(item.getLabel() + ":");
		holder.value.setText(item.getValue());
		// Set again on each bind, because a recycled row must launch the item it shows now.
		holder.value.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				item.launch(EmailAdapter.this.getContext());
			}
		});
	}
	
	@Override
	protected View createView() {
		// Uses the plain row layout, which has no remove button, so the holder looks up only type
		// and value.
		View view = getInflater().inflate(R.layout.app_field_item_phone_email, null);
		EmailViewHolder holder = new EmailViewHolder();
		initViews(holder, view);
		view.setTag(holder);
		return view;
	}
}
