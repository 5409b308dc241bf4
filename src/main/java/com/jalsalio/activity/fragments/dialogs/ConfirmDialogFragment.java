/*
 * Builds a non-cancelable alert dialog from strings in the fragment's arguments, where the title,
 * message, accept and decline entries are each optional. A button is added only when its key is
 * present. Both buttons share clickListener, which maps the pressed button to the listener's
 * accept or decline method and then dismisses the dialog. The listener is not read from the
 * arguments; it is set directly on the instance by code in the same package. With no arguments at
 * all, onCreateDialog returns null.
 */
package com.jalsalio.activity.fragments.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import com.jalsalio.R;
import com.jalsalio.activity.fragments.PodioDialogFragment;

public class ConfirmDialogFragment extends PodioDialogFragment {

	/**
	 * These keys are also read by the list and radio dialogs, so their text must stay in step
	 * across all of them.
	 */
	public final static String EXTRA_TITLE = "AbstractDialogFragment.TITLE";
	public final static String EXTRA_MESSAGE = "AbstractDialogFragment.MESSAGE";
	public final static String EXTRA_ACCEPT = "AbstractDialogFragment.ACCEPT";
	public final static String EXTRA_DECLINE = "AbstractDialogFragment.DECLINE";

	/**
	 * May stay null, in which case pressing a button only dismisses the dialog.
	 */
	protected OnConfirmDialogListener listener;

	public interface OnConfirmDialogListener {
		public void onAcceptConfirmDialog();

		public void onDeclineConfirmDialog();
	}

	@Override
	public AlertDialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle bundle = getArguments();
		AlertDialog dialog = null;

		if (bundle != null) {
			final Context dialogContext = new ContextThemeWrapper(getActivity(), R.style.Dialog);

			final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);

			if (bundle.containsKey(EXTRA_TITLE)) {
				builder.setTitle(bundle.getString(EXTRA_TITLE));
			}

			if (bundle.containsKey(EXTRA_MESSAGE)) {
				builder.setMessage(bundle.getString(EXTRA_MESSAGE));
			}

			if (bundle.containsKey(EXTRA_ACCEPT)) {
				builder.setPositiveButton(bundle.getString(EXTRA_ACCEPT), clickListener);
			}

			if (bundle.containsKey(EXTRA_DECLINE)) {
				builder.setNegativeButton(bundle.getString(EXTRA_DECLINE), clickListener);
			}

			dialog = builder.create();

			// Back presses and taps outside do not close the dialog, so one of the buttons has to
			// be used; the list subclass turns this back on.
			setCancelable(false);
		}

		return dialog;
	}

	private final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (listener != null) switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				listener.onDeclineConfirmDialog();
				break;

			case DialogInterface.BUTTON_POSITIVE:
				listener.onAcceptConfirmDialog();
				break;

			default:
				// Do nothing
				break;
			}

			// Runs whether or not a listener is set, and for any button.
			dismiss();
		}
	};
}
