/*
 * Shows a single-choice list built from the arguments, reusing ConfirmDialogFragment's title,
 * accept and decline keys. Row taps only move the check mark. When accept is pressed, the checked
 * row's index is passed to the AlertPositiveListener. Decline has no handler and just closes the
 * dialog. The dialog cannot be cancelled, and without arguments onCreateDialog returns null.
 */
package com.jalsalio.activity.fragments.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.ContextThemeWrapper;

import com.jalsalio.R;

public class RadioGroupDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

	public static final String EXTRA_SELECTION_GROUP = "SELECTION_GROUP";
	public static final String EXTRA_SELECTION_GROUP_POSITION_SELECTED = "SELECTION_GROUP_POSITION_SELECTED";

	/**
	 * Must be set before accept is pressed, because onClick calls it without a null check.
	 */
	private AlertPositiveListener callback;

	public interface AlertPositiveListener {
		public void onPositiveClick(int position);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AlertDialog alert = (AlertDialog) dialog;
		// The index is read from the dialog's list at the moment accept is pressed. For example,
		// with options {"A","B","C"}, a default of 1 and a tap on "C", the value is 2.
		int selectedRadioOptionPosition = alert.getListView().getCheckedItemPosition();
		// Only the positive button is wired to this handler, so only accept reaches here.
		callback.onPositiveClick(selectedRadioOptionPosition);
	}

	@Override
	public AlertDialog onCreateDialog(Bundle savedInstanceState) {

		final Bundle bundle = getArguments();
		AlertDialog dialog = null;

		if (bundle != null) {
			final Context dialogContext = new ContextThemeWrapper(getActivity(), R.style.NormalDialog);

			final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);

			if (bundle.containsKey(ConfirmDialogFragment.EXTRA_TITLE)) {
				builder.setTitle(bundle.getString(ConfirmDialogFragment.EXTRA_TITLE));
			}

			// Falls back to checking the first row when no default index was given.
			int groupPositionSelection = 0;
			if (bundle.containsKey(EXTRA_SELECTION_GROUP_POSITION_SELECTED)) {
				groupPositionSelection = bundle.getInt(EXTRA_SELECTION_GROUP_POSITION_SELECTED);
			}

			if (bundle.containsKey(EXTRA_SELECTION_GROUP)) {
				// Passing a null item listener means a row tap only changes the check mark and
				// neither closes the dialog nor reports anything.
				builder.setSingleChoiceItems(bundle.getStringArray(EXTRA_SELECTION_GROUP), groupPositionSelection, null);
			}

			if (bundle.containsKey(EXTRA_SELECTION_GROUP_POSITION_SELECTED)) {
			}

			if (bundle.containsKey(ConfirmDialogFragment.EXTRA_ACCEPT)) {
				builder.setPositiveButton(bundle.getString(ConfirmDialogFragment.EXTRA_ACCEPT), this);
			}

			if (bundle.containsKey(ConfirmDialogFragment.EXTRA_DECLINE)) {
				// A null listener gives the decline button no callback; pressing it only closes
				// the dialog.
				builder.setNegativeButton(bundle.getString(ConfirmDialogFragment.EXTRA_DECLINE), null);
			}

			dialog = builder.create();

			// Back presses and outside taps are ignored, so only accept or decline close the
			// dialog.
			setCancelable(false);
		}

		return dialog;
	}

	public void setAlertPositiveListener(AlertPositiveListener alertPositiveListener) {
		this.callback = alertPositiveListener;
	}

}
