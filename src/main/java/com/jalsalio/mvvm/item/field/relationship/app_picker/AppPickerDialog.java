/*
 * List dialog for choosing one app from an AppPickerModel. setPicker and onStart both rebuild the
 * adapter from the model's items, but only once both the model and the base class's list view
 * exist. Each click toggles selection in the model, redraws the rows and enables the positive
 * button only while something is selected. Dismissal clears the model's submitted flag.
 */
package com.jalsalio.mvvm.item.field.relationship.app_picker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.jalsalio.activity.fragments.dialogs.AlertDialogFragment;
import com.jalsalio.activity.fragments.dialogs.ListDialogFragment;

public class AppPickerDialog extends ListDialogFragment implements AdapterView.OnItemClickListener {

	private AppPickerAdapter adapter;
	private AppPickerModel picker;

	private void refreshList() {
		if (picker != null && listView != null) {
			adapter = new AppPickerAdapter(getActivity(), picker.getItems());
			listView.setAdapter(adapter);
			updateOkButton();
		}
	}

	private void updateOkButton() {
		// Fetched from the current dialog on every call rather than kept from an earlier one.
		actionButton = ((AlertDialog) getDialog())
				.getButton(DialogInterface.BUTTON_POSITIVE);
		actionButton.setEnabled(picker.hasSelection());
	}

	@Override
	public AlertDialog onCreateDialog(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}

	public void setListener(AlertDialogFragment.ButtonListener listener) {
		this.listener = listener;
	}

	public void setPicker(AppPickerModel picker) {
		this.picker = picker;
		
		refreshList();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (picker != null) {
			picker.setSubmitted(false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		picker.toggleSelection(adapter.getItem(position));
		adapter.notifyDataSetChanged();
		updateOkButton();
	}

	@Override
	public void onStart() {
		super.onStart();
		
		refreshList();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// With picker null, refreshList does nothing and onDismiss leaves the submitted flag alone
		// until setPicker supplies a model again.
		if (getActivity().isChangingConfigurations()) {
			picker = null;
		}
	}
}
