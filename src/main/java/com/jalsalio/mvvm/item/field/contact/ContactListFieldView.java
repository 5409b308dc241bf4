/*
 * Shows a contact field read-only as a list of contacts. setup builds a new adapter from a copy of
 * the model's contacts, and refreshViews drops the adapter before the view is rebound.
 */
package com.jalsalio.mvvm.item.field.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalsalio.R;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.widget.ScrollViewableListView;

import java.util.List;

public class ContactListFieldView extends FieldBlockView {

	private ScrollViewableListView contactList;

	public ContactListFieldView(Context context) {
		super(context);
	}

	public ContactListFieldView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContactListFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected boolean hasLabelIcon() {
		return false;
	}

	@Override
	public void initViews() {
		View rootView = View.inflate(getContext(), R.layout.app_field_contacts, this);
		contactList = (ScrollViewableListView) rootView.findViewById(R.id.rows);
	}

	@Override
	public void refreshViews() {
		// Clearing the adapter keeps a reused view from showing the previous field's contacts
		// before setup runs.
		contactList.setAdapter(null);
	}

	@Override
	protected void setup(FieldViewModel viewModel) {
		// The cast requires a contact field model; another model type throws ClassCastException.
		ContactFieldModel contactModel = (ContactFieldModel) viewModel;
		List<ContactItem> contacts = contactModel.getContacts();
		ContactListAdapter adapter = new ContactListAdapter(getContext(), contacts);
		contactList.setAdapter(adapter);
	}

}
