package com.jalsalio.activity.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.ContextThemeWrapper;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;

/**
 * Confirmation dialog built from four strings kept in the fragment arguments. The dialog cannot be
 * cancelled, so it closes only through one of its two buttons.
 */
public class ConfirmDialogFragment extends DialogFragment {

	// Constants
	private static final String EXTRA_TITLE = "AbstractDialogFragment.TITLE";
	private static final String EXTRA_MESSAGE = "AbstractDialogFragment.MESSAGE";
	private static final String EXTRA_ACCEPT = "AbstractDialogFragment.ACCEPT";
	private static final String EXTRA_DECLINE = "AbstractDialogFragment.DECLINE";

	// Interface
	public interface OnConfirmDialogListener {
		public void onAcceptConfirmDialog();

		public void onDeclineConfirmDialog();
	}

	// Members
	protected OnConfirmDialogListener listener;

	/**
	 * The listener is read at click time and skipped when null. A fragment recreated by the system
	 * has no listener, because the field is not kept in the arguments, so its buttons only close
	 * the dialog.
	 */
	private final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int button) {
			if (listener != null) switch (button) {
			case AlertDialog.BUTTON_POSITIVE:
				listener.onAcceptConfirmDialog();
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				listener.onDeclineConfirmDialog();
				break;
			}
			// Dismisses after either button, so each click calls the listener at most once and
			// then closes the dialog.
			dismiss();
		}
	};

	/**
	 * Creates a new instance of this dialog fragment from string resource ids.
	 * Normally you should not instantiate fragments your self, but instead use
	 * this method.
	 */
	public static final ConfirmDialogFragment instantiate(int title,
			int message, int acceptButton, int declineButton,
			OnConfirmDialogListener listener) {

		// Creates the bundle with the args
		Bundle arguments = new Bundle();
		// Strings are resolved here with the application context, so the arguments hold plain text
		// and the dialog does not depend on resource ids after it is recreated.
		Context context = PodioApplication.getContext();
		arguments.putString(EXTRA_TITLE, context.getString(title));
		arguments.putString(EXTRA_MESSAGE, context.getString(message));
		arguments.putString(EXTRA_ACCEPT, context.getString(acceptButton));
		arguments.putString(EXTRA_DECLINE, context.getString(declineButton));

		ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
		confirmDialogFragment.setArguments(arguments);
		confirmDialogFragment.listener = listener;
		return confirmDialogFragment;
	}

	/**
	 * Creates a new instance of this dialog fragment from strings. Normally
	 * you should not instantiate fragments your self, but instead use this
	 * method.
	 */
	public static final ConfirmDialogFragment instantiate(String title,
			String message, String acceptButton, String declineButton,
			OnConfirmDialogListener listener) {

		// Creates the bundle with the args
		Bundle arguments = new Bundle();
		// A null string is still stored under its key, so containsKey stays true and the builder
		// gets a null title, message or label.
		arguments.putString(EXTRA_TITLE, title);
		arguments.putString(EXTRA_MESSAGE, message);
		arguments.putString(EXTRA_ACCEPT, acceptButton);
		arguments.putString(EXTRA_DECLINE, declineButton);

		ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
		confirmDialogFragment.setArguments(arguments);
		confirmDialogFragment.listener = listener;

		return confirmDialogFragment;
	}

	/**
	 * The creator will be called upon initialisation of the dialog, thus this
	 * will be the place to process all arguments.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Arguments are only missing if the fragment was built without instantiate, and then no
		// dialog is returned.
		final Bundle arguments = getArguments();
		if (arguments != null) {
			final Context contextThemeWrapper = new ContextThemeWrapper(
					getActivity(), R.style.Dialog);
			final AlertDialog.Builder builder = new AlertDialog.Builder(
					contextThemeWrapper);
			if (arguments.containsKey(EXTRA_TITLE)) {
				builder.setTitle(arguments.getString(EXTRA_TITLE));
			}
			if (arguments.containsKey(EXTRA_MESSAGE)) {
				builder.setMessage(arguments.getString(EXTRA_MESSAGE));
			}
			if (arguments.containsKey(EXTRA_ACCEPT)) {
				builder.setPositiveButton(arguments.getString(EXTRA_ACCEPT),
						clickListener);
			}
			if (arguments.containsKey(EXTRA_DECLINE)) {
				builder.setNegativeButton(arguments.getString(EXTRA_DECLINE),
						clickListener);
			}
			final AlertDialog dialog = builder.create();
			// Set on the fragment rather than the builder so that back presses and outside taps do
			// not close the dialog without a callback.
			setCancelable(false);
			return dialog;
		}
		return null;
	}

}
